/*
 * Settings screen and static cache of the app's options, all kept in the private SharedPreferences
 * file "PrefFile". loadPreferences must run before any static setter, getter or
 * initFirstLoadDefaults, since they use the prefs and prefsEditor it assigns; onCreate and onStart
 * call it. Setters write both the static field and the stored value and commit at once, so other
 * classes read the fields directly. While this screen is open, onSharedPreferenceChanged copies
 * edited values back into the fields.
 */
package com.solmeno.flashimagegui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.Gravity;
import android.widget.Toast;

import java.io.File;

public class Preferences extends PreferenceActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Assigned by loadPreferences; null until it has run at least once.
     */
    private static SharedPreferences prefs;
    /**
     * One editor shared by every setter; each put is followed by a commit.
     */
    private static SharedPreferences.Editor prefsEditor;

    public static String browseDefaultDirectory = "/sdcard/";
    public static boolean disclaimerAccepted = false;
    public static boolean nandUnlocked = false;
    public static boolean checkAppUpdates = true;
    public static boolean showSplash = false;
    public static boolean invertTheme = false;
    public static boolean flashKernelOutputVerbose = false;
    public static boolean showReboot = false;
    /**
     * Loaded from "appStartTime", which saveAppStartTime overwrites while setting
     * sessionStartTime, so after a save this field still holds the earlier time until the next
     * load.
     */
    public static long appStartTime;
    public static long sessionStartTime;
    /**
     * Version code last stored by saveWhatsNewVersion; 0 if never saved.
     */
    public static long whatsNewLastVersion;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Loaded before super.onCreate because setTheme only takes effect when called before the
        // activity builds its views.
        loadPreferences(Preferences.this);

        if (invertTheme)
            setTheme(R.style.AppThemeDark);
        super.onCreate(savedInstanceState);

        // honor the invert theme option on the list background
        if (invertTheme) {
            // A zero cache color hint keeps the list from painting its default background while
            // scrolling, so the black stays visible.
            getListView().setCacheColorHint(0);
            getListView().setBackgroundColor(Color.BLACK);
        }


        // Points the preference widgets at "PrefFile", the file loadPreferences reads, and must
        // precede addPreferencesFromResource so the XML entries bind to it.
        getPreferenceManager().setSharedPreferencesName("PrefFile");

        addPreferencesFromResource(R.xml.preferences);

        // Listens on the same file, so edits made on this screen update the static fields.
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Refreshes the cached fields from storage; sessionStartTime is not read here and keeps its
     * in-memory value.
     */
    public static void loadPreferences(Activity context) {

        prefs = context.getSharedPreferences("PrefFile",
                MODE_PRIVATE);

        prefsEditor = prefs.edit();

        // checkAppUpdates is the only boolean here that defaults to true.
        disclaimerAccepted = prefs.getBoolean("disclaimerAccepted", false);
        nandUnlocked = prefs.getBoolean("nandUnlocked", false);
        invertTheme = prefs.getBoolean("invertTheme", false);
        checkAppUpdates = prefs.getBoolean("checkAppUpdates", true);
        flashKernelOutputVerbose = prefs.getBoolean("flashKernelOutputVerbose",
                false);
        showSplash = prefs.getBoolean("showSplash", false);
        browseDefaultDirectory = prefs.getString("browseDefaultDirectory",
                "/sdcard/");
        showReboot = prefs.getBoolean("showReboot", false);
        appStartTime = prefs.getLong("appStartTime", 0);

        whatsNewLastVersion = prefs.getLong("whats_new_last_version", 0);

        // Read again with an empty default: if the key is missing or stored empty, "/sdcard/" is
        // written back; the field keeps the value read above until the next load.
        if ("".equals(prefs.getString("browseDefaultDirectory", ""))) {
            prefsEditor.putString("browseDefaultDirectory", "/sdcard/");
            prefsEditor.commit();
        }
    }

    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
                                         Preference preference) {
        // Removes everything under "<filesDir>/fig/zip/", FlashImageGUI's homeDir + "/zip/".
        if ("clear_extract_files".equals(preference.getKey())) {
            FlashImageGUI.deleteRecursively(new File(getApplicationContext().getFilesDir()
                    .getAbsolutePath() + "/fig/zip/"));
            Toast toast = Toast.makeText(this,
                    "Extracted zip file contents deleted", Toast.LENGTH_SHORT);
            // Centres the toast while keeping its default offsets.
            toast.setGravity(Gravity.CENTER, toast.getXOffset(),
                    toast.getYOffset());
            toast.show();
        }

        super.onPreferenceTreeClick(preferenceScreen, preference);

        // Returns false whatever the superclass decided, so the click counts as unhandled.
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reloaded on each start so the fields reflect changes made while this screen was stopped.
        loadPreferences(Preferences.this);
    }

    public static void setDisclaimerAccepted(boolean disclaimerAccepted) {
        // The assignment inside the call updates the cached field and supplies the stored value in
        // one step; the other setters use the same pattern.
        prefsEditor.putBoolean("disclaimerAccepted",
                Preferences.disclaimerAccepted = disclaimerAccepted);
        prefsEditor.commit();
    }

    public static void setNandUnlocked(boolean nandUnlocked) {
        prefsEditor.putBoolean("nandUnlocked",
                Preferences.nandUnlocked = nandUnlocked);
        prefsEditor.commit();
    }

    public static void saveAppStartTime() {
        // Stores the current time and also records it in sessionStartTime; appStartTime itself is
        // not changed.
        prefsEditor.putLong("appStartTime", sessionStartTime = System.currentTimeMillis());
        prefsEditor.commit();
    }

    public static void initFirstLoadDefaults() {
        // Each block runs once per preference file: its marker flag is committed together with its
        // defaults, so later calls skip it and user changes survive.
        if (!prefs.getBoolean("firstLoadSetClearCacheDalvik", false)) {

            // kf options start checked and rf options unchecked, the same defaults the isKf and
            // isRf getters use.
            prefsEditor.putBoolean("kfClearDalvik", true);
            prefsEditor.putBoolean("kfClearCache", true);
            prefsEditor.putBoolean("rfClearDalvik", false);
            prefsEditor.putBoolean("rfClearCache", false);

            prefsEditor.putBoolean("firstLoadSetClearCacheDalvik", true);

            prefsEditor.commit();
        }

        if (!prefs.getBoolean("firstLoadCheckAppUpdates", false)) {
            // Also sets the cached field, since loadPreferences may already have read the old
            // value.
            prefsEditor.putBoolean("checkAppUpdates",
                    Preferences.checkAppUpdates = true);

            prefsEditor.putBoolean("firstLoadCheckAppUpdates", true);

            prefsEditor.commit();
        }

        if (!prefs.getBoolean("firstLoadShowReboot", false)) {
            // On first run this turns the reboot option on even though loadPreferences reads it
            // with a default of false.
            prefsEditor.putBoolean("showReboot",
                    Preferences.showReboot = true);

            prefsEditor.putBoolean("firstLoadShowReboot", true);

            prefsEditor.commit();
        }
    }

    public static boolean isInvertTheme() {
        // Reads storage rather than the cached field, so it reflects changes made since the last
        // load.
        return prefs.getBoolean("invertTheme", false);
    }

    public static void setInvertTheme(boolean invertTheme) {
        prefsEditor.putBoolean("invertTheme",
                Preferences.invertTheme = invertTheme);
        prefsEditor.commit();
    }

    public static boolean isKfClearDalvik() {
        // The clear options have no cached fields; these getters always read storage.
        return prefs.getBoolean("kfClearDalvik", true);
    }

    public static boolean isKfClearCache() {
        return prefs.getBoolean("kfClearCache", true);
    }

    public static boolean isRfClearDalvik() {
        return prefs.getBoolean("rfClearDalvik", false);
    }

    public static boolean isRfClearCache() {
        return prefs.getBoolean("rfClearCache", false);
    }

    public static void setKfClearDalvik(boolean kfClearDalvik) {
        prefsEditor.putBoolean("kfClearDalvik", kfClearDalvik);
        prefsEditor.commit();
    }

    public static void setKfClearCache(boolean kfClearCache) {
        prefsEditor.putBoolean("kfClearCache", kfClearCache);
        prefsEditor.commit();
    }

    public static void setRfClearDalvik(boolean rfClearDalvik) {
        prefsEditor.putBoolean("rfClearDalvik", rfClearDalvik);
        prefsEditor.commit();
    }

    public static void setRfClearCache(boolean rfClearCache) {
        prefsEditor.putBoolean("rfClearCache", rfClearCache);
        prefsEditor.commit();
    }

    public static void saveWhatsNewVersion() {
        prefsEditor.putLong("whats_new_last_version", whatsNewLastVersion = FlashImageGUI.appVersionCode);
        prefsEditor.commit();
    }

    /**
     * The changed key is compared with string resources but read with literal keys, so
     * each resource must equal its literal. Changes to any kf or rf option refresh the clear
     * options.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
        // Only the listed keys are handled; changes to invertTheme, disclaimerAccepted or
        // nandUnlocked leave those fields as they are until a setter or a reload.
        if (key.equals(getString(R.string.pref_key_show_reboot)))
            showReboot = prefs.getBoolean("showReboot", false);
        else if (key.equals(getString(R.string.pref_key_enable_updates)))
            checkAppUpdates = prefs.getBoolean("checkAppUpdates", false);
        else if (key.equals(getString(R.string.pref_key_flash_kernel_output_verbose)))
            flashKernelOutputVerbose = prefs.getBoolean("flashKernelOutputVerbose",
                    false);
        else if (key.equals(getString(R.string.pref_key_show_splash)))
            showSplash = prefs.getBoolean("showSplash", false);
        else if (key.equals(getString(R.string.pref_key_default_directory)))
            browseDefaultDirectory = prefs.getString("browseDefaultDirectory",
                    "/sdcard/");
        else if (key.equals(getString(R.string.pref_key_kf_clear_dalvik)) ||
                key.equals(getString(R.string.pref_key_kf_clear_cache)) ||
                key.equals(getString(R.string.pref_key_rf_clear_dalvik)) ||
                key.equals(getString(R.string.pref_key_rf_clear_cache)))
            FlashImageGUI.refreshCheckboxes();
    }
}
