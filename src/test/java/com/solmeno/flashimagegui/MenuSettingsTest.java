/*
 * Checks the options menu and the Preferences screen. Each menu item must open its dialog or
 * activity, and setting changes must reach the static Preferences fields. Clearing extracted files
 * must remove only homeDir/zip, a dark-theme change must recreate the main activity on return, and
 * the author link must open a browser view intent. First-load defaults must apply only once.
 * menuDialog clicks an item, idles, and returns the title of the newest dialog.
 */
package com.solmeno.flashimagegui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

public class MenuSettingsTest extends AppTestBase {

	private static CharSequence menuDialog(FlashImageGUI gui, int item) {
		shadowOf(gui).clickMenuItem(item);
		idle();
		return shadowOf((AlertDialog) latestDialog()).getTitle();
	}

	@Test
	public void menuOpensSettingsDialogsAndExits() throws Exception {
		FlashImageGUI gui = detected("jewel");
		shadowOf(gui).clickMenuItem(R.id.menuSettings);
		// Settings is an activity, not a dialog, so the check reads the next started intent's
		// class.
		assertEquals(Preferences.class.getName(), shadowOf(gui).getNextStartedActivity().getComponent().getClassName());

		assertEquals("Supported Devices", menuDialog(gui, R.id.menuSupportedDevices));
		assertEquals(gui.getString(R.string.listSupportedDevices), shadowOf((AlertDialog) latestDialog()).getMessage().toString());
		assertEquals(gui.getString(R.string.menuAbout), menuDialog(gui, R.id.menuAbout));
		assertTrue(shadowOf((AlertDialog) latestDialog()).getMessage().toString().startsWith("Version 4.0"));
		assertEquals(gui.getString(R.string.menuDisclaimer), menuDialog(gui, R.id.menuDisclaimer));

		shadowOf(gui).clickMenuItem(R.id.menuExit);
		assertTrue(gui.isFinishing());
	}

	@Test
	public void settingsAreStoredAndClearExtractedFilesEmptiesTheZipFolder() throws Exception {
		FlashImageGUI gui = detected("jewel");
		File extracted = new File(gui.homeDir + "/zip/recovery.img");
		extracted.getParentFile().mkdirs();
		assertTrue(extracted.createNewFile());

		// Preferences is built as its own activity. Setting a checkbox is enough for the static
		// fields to follow, with no further save step.
		Preferences settings = Robolectric.buildActivity(Preferences.class).setup().get();
		((CheckBoxPreference) settings.findPreference("showReboot")).setChecked(false);
		((CheckBoxPreference) settings.findPreference("flashKernelOutputVerbose")).setChecked(true);
		assertFalse(Preferences.showReboot);
		assertTrue(Preferences.flashKernelOutputVerbose);

		settings.onPreferenceTreeClick(settings.getPreferenceScreen(), settings.findPreference("clear_extract_files"));
		assertEquals("Extracted zip file contents deleted", ShadowToast.getTextOfLatestToast());
		// Only the zip folder is removed; the evo_flash_image binary beside it in homeDir stays.
		assertFalse(new File(gui.homeDir + "/zip").exists());
		assertTrue(new File(gui.homeDir, "evo_flash_image").exists());
	}

	@Test
	public void darkThemeSetInSettingsRestartsTheMainScreenInIt() throws Exception {
		returningUser();
		org.robolectric.shadows.ShadowBuild.setDevice("jewel");
		ActivityController<FlashImageGUI> main = Robolectric.buildActivity(FlashImageGUI.class).setup();
		// The main screen is paused and stopped before settings change, as when the user leaves it
		// for settings.
		main.pause().stop();

		Preferences settings = Robolectric.buildActivity(Preferences.class).setup().get();
		((CheckBoxPreference) settings.findPreference("invertTheme")).setChecked(true);
		settings.finish();

		FlashImageGUI before = main.get();
		main.restart().start().resume();
		// Coming back with the theme changed makes the controller hold a new activity. Idling the
		// main looper for 20 ms lets that happen, so after is a fresh instance drawn with white
		// text.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		FlashImageGUI after = main.get();
		assertNotSame(before, after);
		assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.white),
				((TextView) after.findViewById(R.id.deviceModel)).getCurrentTextColor());
	}

	@Test
	public void tappingTheAuthorLinkOpensTheBrowser() throws Exception {
		FlashImageGUI gui = detected("jewel");
		TextView author = (TextView) gui.findViewById(R.id.author);
		// The touch lands two characters into the http part of the author text, shifted by the
		// left padding and two pixels under the top padding, so the down and up events hit the
		// link span.
		float x = author.getLayout().getPrimaryHorizontal(author.getText().toString().indexOf("http") + 2) + author.getTotalPaddingLeft();
		float y = author.getTotalPaddingTop() + 2;
		long now = SystemClock.uptimeMillis();
		author.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		author.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
		Intent browser = shadowOf(gui).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.solmeno.com", browser.getDataString());
	}

	@Test
	public void firstLoadDefaultsAreSetOnceAndKeepLaterChoices() throws Exception {
		FlashImageGUI gui = launch("jewel");
		assertTrue(Preferences.isKfClearDalvik() && Preferences.isKfClearCache());
		assertFalse(Preferences.isRfClearDalvik() || Preferences.isRfClearCache());
		assertTrue(prefs().getBoolean("checkAppUpdates", false) && prefs().getBoolean("showReboot", false));

		// Later choices are stored, then loadPreferences and a second initFirstLoadDefaults run.
		// Both stored false values must survive, showing that the defaults apply on the first load
		// only.
		prefs().edit().putBoolean("kfClearCache", false).putBoolean("showReboot", false).commit();
		Preferences.loadPreferences(gui);
		Preferences.initFirstLoadDefaults();
		assertFalse(Preferences.isKfClearCache());
		assertFalse(Preferences.showReboot);
	}
}
