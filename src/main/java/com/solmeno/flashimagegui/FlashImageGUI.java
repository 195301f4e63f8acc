/*
 * Main screen of a root-based flashing tool. It finds the device from init rc files at the
 * filesystem root or from Build.DEVICE, copies bundled helper binaries into a private work
 * directory, and checks each picked file's name and size against rules keyed by the numeric
 * flashDevice code. Zip archives are indexed, checked against required-entry sets and partly
 * extracted. Dialogs are built once per id and refreshed before each showing from shared fields
 * such as filePath, fileSize and flashErrorMessage. The static flashMode decides which stored
 * dalvik and cache choices the static checkboxes mirror, and device data, menu choices and flash
 * results are sent as analytics events.
 */
package com.solmeno.flashimagegui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GAUsage;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Several members are static: flashMode, appVersionCode and both checkboxes. This lets the static
 * helpers reach them without an instance. onCreate assigns the checkboxes, so each new instance of
 * this activity replaces the views the static methods work on.
 */
public class FlashImageGUI extends ActionBarActivity
{
	/** Analytics event keys */
	    static String localAppVersionKey = "LocalAppVersion";

	/**
	 * Set by loadAppVersion from PackageInfo.versionCode and stays 0 until that method has run.
	 */
	public static long appVersionCode;
	/**
	 * Version name from the same package lookup. The about dialog, the what's new title and the
	 * local version analytics event all show it.
	 */
	String currentAppVersion;

        /** Google Analytics */
      Tracker tracker;
      /**
       * Event category keys, passed as the first argument of MapBuilder.createEvent. The second
       * argument is the action, and every event in this file passes the text "null" as label and 0
       * as value. Keys without private access can also be read by other classes in this package.
       */
      private static String buildProductKey = "BuildProduct";
      private static String buildModelKey = "BuildModel";
      private static String buildDeviceKey = "BuildDevice";
      private static String notSupportedModelKey = "NotSupportedModel";
      private static String notSupportedDeviceKey = "NotSupportedDevice";
      private static String supportedInitNameKey = "SupportedInitName";
      private static String supportedBuildDeviceKey = "SupportedBuildDevice";
      private static String buildVersionReleaseKey = "BuildVersionRelease";
      private static String buildVersionSdkKey = "BuildVersionSDK";
      static String buttonClickedKey = "ButtonClicked";
      private static String menuItemSelectedKey = "MenuItemSelected";
      static String rootResultKey = "RootResult";
      static String nandUnlockKey = "NandUnlock";
      static String disclaimerDialogKey = "DisclaimerDialog";
      static String confirmFlashKey = "ConfirmFlash";
      static String confirmBootLogoKey = "ConfirmBootLogo";
      static String confirmRebootKey = "ConfirmReboot";
      static String appUpdateActionKey = "AppUpdateAction";
      static String appUpdateCurrentVersionKey = "AppUpdateCurrentVersion";
      private static String homeDirErrorKey = "HomeDirError";
      static String flashResultKey = "FlashResult";
      static String flashErrorFileKey = "FlashErrorFile";
      static String kernelSignedKey = "KernelSigned";

      /**
       * More package-visible category keys, for size-limit, boot-image and flash-mode events.
       */
      static String fileSizeTooLargeKey = "FileSizeTooLarge";
      static String romFileSizeTooLargeKey = "ROMFileSizeTooLarge";
      static String flashOnlyBootImgKey = "FlashOnlyBootImg";
      static String flashLocationKey = "FlashLocation";
      static String romMultipleBootImgsKey = "ROMMultipleBootImgs";
      static String flashModeKey = "FlashMode";

      /**
       * Category key for the no-root dialog event. It is package-visible, like the keys above it.
       */
      static String noRootDialogKey= "NoRootDialog";

	/** Declare the tasks we will be using */
	AsyncTask zipTask;


	/** The Main GUI Components */
	Button browseButton;
	/**
	 * Enabled by every device setup that calls setupKernelFlash or setupRecoveryFlash. It is
	 * turned on or off per picked file in onActivityResult and disableFlashForInvalidFile.
	 */
	Button flashButton;
	RadioButton kernelRadio;
	RadioButton logoRadio;
	RadioButton recoveryRadio;
	/**
	 * Static so that the static refreshCheckboxes and setCheckboxes can reach it. Those methods
	 * throw a NullPointerException if they run before onCreate has looked up the views.
	 */
	static CheckBox dalvikCheckBox;
	static CheckBox cacheCheckBox;

	/** Progress dialogs */
	ProgressDialog flashProgressDialog;
	/**
	 * Built by createExtractProgressDialog, which neither shows nor dismisses it. Because it
	 * cannot be cancelled, whoever shows it must also dismiss it.
	 */
	ProgressDialog extractProgressDialog;

	/** Other Global Variables. */
	TextView deviceModelView;
	/**
	 * Hidden in onCreate. showKernelVersion makes it visible only when /proc/version parses.
	 */
	private TextView kernelVersionView;
	/**
	 * Hidden in onCreate, and hidden again in onActivityResult whenever a pick returns RESULT_OK.
	 */
	TextView zipTypeView;
	// 1 = kernel, 2 = boot logo, 3 = recovery
	static int flashMode = 0;
   /**
    * Cleared in onActivityResult for every result, cancelled picks included. setZipSelected is the
    * only place that sets it.
    */
   boolean zipSelectedFlag;
   /**
    * Reset to -1 on each new pick and when a recovery image is chosen. buildZipFileLists treats 2
    * as recovery-only extraction and any other value as the full or system-only path.
    */
   int zipMode = -1;

   /**
    * Text for flash error dialog 10. showFlashResult sets it only for recognised error strings, so
    * an unrecognised error shows whatever value was left from before.
    */
   String flashErrorMessage;
   /**
    * Holds a knownInitRcFiles name, a knownBuildDevices name, or "Not Supported".
    * detectDeviceCodename chooses which.
    */
   String deviceCodename;
   String flashTarget;
   /**
    * When non-null, showFlashResult uses the "flash image command" success wording that names this
    * target, and confirm dialog 2 puts it in its message.
    */
   String rebootTarget;
   /**
    * Absolute path from the file chooser. An empty value is replaced by placeholder text, and
    * prepareFileChooser resets it to null.
    */
   String filePath;
   String fileName;
   private String fileSize;
   /**
    * Numeric device code, 0 until assigned. It selects the file name rules in onActivityResult,
    * the toast in disableFlashForInvalidFile, the variants of dialogs 4 and 12, the size dialog
    * choice and the reboot command.
    */
   int flashDevice = 0;
   /**
    * Work directory: the app files dir plus "/fig", or a string resource fallback when that fails.
    * Bundled tools are copied into it, clearWorkDirAndSetup deletes it, and onActivityResult
    * empties its zip subfolder before each new pick.
    */
   String homeDir;
   /**
    * Optional second line that showFlashResult prints under a success result, in place of the
    * trailing "!".
    */
   String extraResultInfo;

	/** init.rc file names that identify supported devices */
	String knownInitRcFiles[] = {

			"init.SCH-R880.rc", "init.SPH-M900.rc",
			"init.SPH-M910.rc", "init.SPH-M920.rc",
			"init.supersonic.rc", "init.speedy.rc", "init.smdkc110.rc",
			"init.thunderg.rc", "init.thunderc.rc", "init.herring.rc",
			"init.shooter.rc", "init.shooteru.rc", "init.holiday.rc",
			"init.ruby.rc", "init.tuna.rc", "init.jet.rc", "init.grouper.rc",
			"init.endeavoru.rc", "init.p500.rc", "init.ville.rc",
			"init.elite.rc", "init.mako.rc", "init.manta.rc",
			"init.gelato.rc", "init.bravoc.rc", "init.hammerhead.rc",
			"init.shamu.rc"

	};

	/** Build.DEVICE values that identify supported devices */
	String knownBuildDevices[] = { "jewel", "ville", "evita", "dlx", "d2spr",
			"m7wls", "m7", "m7ul", "jfltespr", "m7spr", "htc_m8", "A0001",
			"falcon_umts", "falcon_umtsds"

	};

	/** stores the name of the flashImageName tool this device will use for flashing */
	String flashImageName = null;

	/** stores the required entry that was missing from a selected zip */
	String invalidZipEntry = null;

	/** Buffer size used when extracting the bundled tools */
	private final int bufferSize = 1024;

	String bootImagePath = null;
	String recoveryImagePath = null;

	/** Result of the root check */
	boolean hasRoot;

	/** Optional analytics labels for the refresh and confirm buttons; null sends the default label */
	String refreshLabel = null;
	String confirmButtonLabel = null;

	/** Entries of the selected zip file */
	String[] zipFileEntries;

	/** Entries of the selected zip file that will be extracted */
	String[] validZipFilesToExtract;

	/**
	 * Result of the most recent validateZipEntries call. It is false again as soon as any required
	 * string is missing.
	 */
	boolean zipContentsValid;

	/**
	 * Filled by buildZipFileLists outside recovery mode. It is sized by every entry containing
	 * "module" but filled from a narrower subset in some modes, so its trailing slots can stay
	 * null.
	 */
	String[] modulesArray;
	/**
	 * Filled by buildZipFileLists. Outside system-only mode it holds the entries containing
	 * "system"; in system-only mode it holds only module entries.
	 */
	String[] systemZipFiles;

	/** Required file arrays to validate a zip file meets minimum standards. */
	String[] requiredFilesSequans = {

			"kernel/zImage", "system/lib/modules/bcm4329.ko",
			"system/lib/modules/sequans_sdio.ko"

	};

	/**
	 * validateZipEntries matches each required string as a substring of an entry name. For
	 * example, ".img" accepts any entry containing that text, and "kernel/zImage" also matches
	 * "x/kernel/zImage". Each array is one requirement set, and many sets have identical contents.
	 */
	String[] requiredFilesWirelessKernel = {

			"kernel/zImage", "system/lib/modules/wireless.ko"

	};

	String[] requiredFilesWirelessImage = {

			".img", "system/lib/modules/wireless.ko"

	};

	String[] requiredFilesBcmMkbootimg = {

			"kernel/zImage", "kernel/mkbootimg.sh", "system/modules/bcm4329.ko"

	};

	String[] requiredFilesBcmImage = {

			".img", "system/modules/bcm4329.ko"

	};

	/**
	 * requiredKernelSet1 to 7 and the matching boot image sets each reduce to a single zImage or a
	 * single .img requirement.
	 */
	String[] requiredKernelSet1 = {

			"kernel/zImage"

	};

	String[] requiredBootImgSet1 = {

			".img"

	};

	String[] requiredKernelSet2 = {

			"kernel/zImage"

	};

	String[] requiredBootImgSet2 = {

			".img"

	};

	String[] requiredKernelSet3 = {

			"kernel/zImage"

	};

	String[] requiredBootImgSet3 = {

			".img"

	};

	String[] requiredKernelSet4 = {

			"kernel/zImage"

	};

	String[] requiredBootImgSet4 = {

			".img"

	};

	String[] requiredKernelSet5 = {

			"kernel/zImage"

	};

	String[] requiredBootImgSet5 = {

			".img"

	};

	String[] requiredKernelSet6 = {

			"kernel/zImage"

	};

	String[] requiredBootImgSet6 = {

			".img"

	};

	String[] requiredKernelSet7 = {

			"kernel/zImage"

	};

	String[] requiredBootImgSet7 = {

			".img"

	};

	String[] requiredBootImgSet8 = {

			".img"

	};

	/**
	 * Because matching is by substring, "system/lib/modules/bcm" accepts any module whose path
	 * starts that way, for example system/lib/modules/bcm4329.ko or system/lib/modules/bcmdhd.ko.
	 */
	String[] requiredKernelSet8 = {

			"kernel/zImage", "system/lib/modules/bcm",
			"system/lib/modules/sequans_sdio.ko"

	};

	String[] requiredKernelSet9 = {

			"kernel/zImage", "system/lib/modules/bcm"

	};

	String[] requiredBootImgSet9 = {

			".img", "system/lib/modules/bcm", "system/lib/modules/sequans_sdio.ko"

	};

	String[] requiredBootImgSet10 = {

			".img", "system/lib/modules/bcm"

	};

	String[] requiredKernelSet11 = {

			"kernel/zImage", "system/lib/modules/bcm4329.ko",
			"system/lib/modules/sequans_sdio.ko"

	};

	String[] requiredBootImgSet11 = {

			".img", "system/lib/modules/bcm4329.ko",
			"system/lib/modules/sequans_sdio.ko"

	};

	String[] requiredKernelSet12 = {

			"kernel/zImage", "system/lib/modules/bcm"

	};

	String[] requiredBootImgSet12 = {

			".img", "system/lib/modules/bcm"

	};

	String[] requiredKernelSet13 = {

			"kernel/zImage", "system/lib/modules/tiwlan_drv.ko"

	};

	String[] requiredBootImgSet13 = {

			".img", "system/lib/modules/tiwlan_drv.ko"

	};

	String[] requiredKernelSet14 = {

			"kernel/zImage", "system/lib/modules/prima_wlan"

	};

	String[] requiredBootImgSet14 = {

			".img", "system/lib/modules/prima_wlan"

	};

	String[] requiredKernelSet15 = {

			"kernel/zImage"

	};

	String[] requiredBootImgSet15 = {

			".img"

	};

	String[] requiredKernelSet16 = {

			"kernel/zImage"

	};

	String[] requiredBootImgSet16 = {

			".img"

	};

	String[] requiredKernelSet17 = {

			"kernel/zImage"

	};

	String[] requiredBootImgSet17 = {

			".img"

	};

	String[] requiredKernelSet18 = {

			"kernel/zImage"
    };

	String[] requiredBootImgSet18 = {

			".img"

	};

	String[] requiredKernelSet19 = {

			"kernel/zImage"

	};

	String[] requiredBootImgSet19 = {

			".img"

	};

	String[] requiredKernelSet20 = {

			"kernel/zImage"

	};

	/**
	 * Matches a zImage stored under boot/. An entry named kernel/zImage does not contain
	 * "boot/zImage" and does not satisfy this set.
	 */
	String[] requiredBootZImageSet = {

			"boot/zImage"

	};

	String[] requiredBootImgSet20 = {

			".img"

	};

	String[] requiredKernelSet21 = {

			"kernel/zImage"

	};

	String[] requiredBootZImageSet2 = {

			"boot/zImage"

	};

	String[] requiredBootImgSet21 = {

			".img"

	};

	String[] requiredBootImgSet22 = {

			".img"

	};

	String[] requiredKernelSet22 = {

			"kernel/zImage"

	};

	String[] requiredBootImgSet23 = {

			".img"

	};

	String[] requiredBootImgSet24 = {

			".img"

	};

	/**
	 * Satisfied by any entry whose name contains "recovery", such as recovery.img or
	 * recovery/image.img.
	 */
	String[] requiredRecoverySet = {

			"recovery"

	};

	/**
	 * Count from the first pass of indexZipFile. It sizes zipFileEntries and is also the value
	 * indexZipFile returns.
	 */
	private int zipEntryCount = 0;

	/**
	 * Set by enableSystemOnlyMode and cleared by each new pick. In buildZipFileLists it replaces
	 * the system, zImage and .img lists with module and boot.img entries.
	 */
	boolean systemOnlyMode = false;
	/**
	 * Set by enableModuleOnlyMode. Nothing in this class clears it again.
	 */
	boolean moduleOnlyMode = false;

	/**
	 * Only read together with systemOnlyMode. buildZipFileLists then takes modules and boot.img
	 * only from the shooter/ or shooteru/ folder that matches deviceCodename.
	 */
	boolean shooterDeviceMode = false;
	boolean unusedFlag = false;

	/**
	 * False here, so every Log call guarded by it is skipped. That includes the
	 * fileSize.substring(11) debug line in onActivityResult.
	 */
	boolean debugEnabled = false;


	/**
	 * Disables the flash button and tells the user which file names are valid for the detected device.
	 */
	static void disableFlashForInvalidFile(FlashImageGUI gui) {
		// The button is disabled for every code. Codes 8 and 9 fall through to the last else and
		// share the Vivid message. Codes without any branch, such as 1 to 6 or 20, get no toast at
		// all.
		gui.flashButton.setEnabled(false);
		if (gui.flashDevice == 10) {
			gui.showLongToast(gui.getString(R.string.fileNameInvalidGalaxyNexus));
		} else if (gui.flashDevice == 12) {
			gui.showLongToast(gui.getString(R.string.fileNameInvalidNexus7));
		} else if (gui.flashDevice == 16) {
			gui.showLongToast(gui.getString(R.string.fileNameInvalidNexus4));
		} else if (gui.flashDevice == 25) {
			gui.showLongToast(gui.getString(R.string.fileNameInvalidNexus5));
		} else if (gui.flashDevice == 29) {
			gui.showLongToast(gui.getString(R.string.fileNameInvalidNexus6));
		} else if (gui.flashDevice == 17) {
			gui.showLongToast(gui.getString(R.string.fileNameInvalidNexus10));
		} else if (gui.flashDevice == 19) {
			gui.showLongToast(gui.getString(R.string.fileNameInvalidSGS3Sprint));
		} else if (gui.flashDevice == 24) {
			gui.showLongToast(gui.getString(R.string.fileNameInvalidSGS4Sprint));
		} else if (gui.flashDevice == 7) {
			gui.showLongToast(gui.getString(R.string.fileNameInvalidEVO3D));
		} else if (gui.flashDevice != 8 && gui.flashDevice != 9) {
			if (gui.flashDevice == 11) {
				gui.showLongToast(gui.getString(R.string.fileNameInvalidEVO4GLTE));
			} else if (gui.flashDevice == 13) {
				gui.showLongToast(gui.getString(R.string.fileNameInvalidOneX));
			} else if (gui.flashDevice == 14) {
				gui.showLongToast(gui.getString(R.string.fileNameInvalidOneS));
			} else if (gui.flashDevice == 15) {
				gui.showLongToast(gui.getString(R.string.fileNameInvalidOneXL));
			} else if (gui.flashDevice == 18) {
				gui.showLongToast(gui.getString(R.string.fileNameInvalidDNA));
			} else if (gui.flashDevice == 21) {
				gui.showLongToast(gui.getString(R.string.fileNameInvalidDesireCDMA));
			} else if (gui.flashDevice == 22) {
				gui.showLongToast(gui.getString(R.string.fileNameInvalidSprintHTCOne));
			} else if (gui.flashDevice == 23) {
				gui.showLongToast(gui.getString(R.string.fileNameInvalidGSMHTCOneM7));
			} else if (gui.flashDevice == 27) {
				gui.showLongToast(gui.getString(R.string.fileNameInvalidGSMHTCOneM8));
			} else if (gui.flashDevice == 26) {
				gui.showLongToast(gui.getString(R.string.fileNameInvalidMotoG));
			} else if (gui.flashDevice == 28) {
				gui.showLongToast(gui.getString(R.string.fileNameInvalidOnePlusOne));
			}
		} else {
			gui.showLongToast(gui.getString(R.string.fileNameInvalidVivid));
		}
	}

	/**
	 * zipSelectedFlag is set only here, and onActivityResult clears it. The method always returns
	 * true.
	 */
	static boolean setZipSelected(FlashImageGUI gui) {
		gui.zipSelectedFlag = true;
		return true;
	}

	/** Drops the declined file before the file chooser opens again. */
	final void prepareFileChooser() {
		// With filePath null, createFlashProgressDialog falls back to an empty path in its
		// message.
		filePath = null;
	}

	/**
	 * Always returns true. The flag stays set until the next pick in onActivityResult clears it,
	 * and while it is set buildZipFileLists works with module and boot.img entries.
	 */
	static boolean enableSystemOnlyMode(FlashImageGUI gui) {
		gui.systemOnlyMode = true;
		return true;
	}

	/**
	 * Always returns true. Unlike systemOnlyMode, no method in this class resets this flag.
	 */
	static boolean enableModuleOnlyMode(FlashImageGUI gui) {
		gui.moduleOnlyMode = true;
		return true;
	}

	/**
	 * Creates the horizontal progress dialog used while extracting files.
	 */
	static void createExtractProgressDialog(FlashImageGUI gui, String message, int progress, int max) {
		// Each call replaces the dialog in the field with a new one. It is not shown here, and
		// setCancelable(false) means back cannot close it.
		gui.extractProgressDialog = new ProgressDialog(gui);
		gui.extractProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		gui.extractProgressDialog.setProgressDrawable(gui.getResources()
				.getDrawable(R.drawable.progress_horizontal_holo_light));
		gui.extractProgressDialog.setMessage(message);
		gui.extractProgressDialog.setMax(max);
		gui.extractProgressDialog.setProgress(progress);
		gui.extractProgressDialog.setCancelable(false);
	}

	/**
	 * Shows the result of a flash operation and reports it to analytics.
	 */
	static void showFlashResult(FlashImageGUI gui, String result) {
		// Looked up on every call. Both the result text and its color go to this view.
		TextView resultsView = (TextView) gui.findViewById(R.id.flashResults);
		// A null result leaves the screen unchanged, but the queued analytics hits are still
		// dispatched at the end.
		if (result != null) {
			// Success requires an exact match with the GAESuccess string. Any other text reaches
			// the error handling below only if it contains "Error".
			if (gui.getString(R.string.GAESuccess).equals(result)) {
				// A set rebootTarget means a flash command was run toward that target, so the
				// toast names it. Otherwise the toast names flashTarget.
				if (gui.rebootTarget != null) {
					gui.showLongToast("Successfully executed flash image command to flash " + gui.filePath + " to the " + gui.rebootTarget);
				} else {
					gui.showLongToast("Successfully flashed " + gui.filePath + " to the " + gui.flashTarget);
				}
				resultsView.setTextColor(gui.getResources().getColor(R.color.success_text));
				// For example, the view shows the success text, a line separator, then
				// extraResultInfo. Without extra info it shows the success text followed by "!".
				if (gui.extraResultInfo != null) {
					resultsView.setText(result + System.getProperty("line.separator") + gui.extraResultInfo);
				} else {
					resultsView.setText(result + "!");
				}
				gui.tracker.send(MapBuilder.createEvent(flashResultKey,
						gui.getString(R.string.GAESuccess), "null", 0L).build());
				// Reboot dialog 4 is offered when either wipe box is ticked or the showReboot
				// preference is on. If showDialog fails, for example because no dialog could be
				// created, the exception is swallowed.
				if (dalvikCheckBox.isChecked() || cacheCheckBox.isChecked() || Preferences.showReboot) {
					try {
						gui.showDialog(4);
					} catch (Exception e) {
						// the reboot dialog could not be shown
					}
				}
			}
			// Each known error string is matched exactly. A match sets flashErrorMessage, the view
			// text and an event, and most branches also log fileName. A result that contains
			// "Error" but matches none still turns red and opens dialog 10, which then shows the
			// previous flashErrorMessage.
			if (result.contains("Error")) {
				if (gui.getString(R.string.FlashErrorBootImg).equals(result)) {
					gui.flashErrorMessage = gui.getString(R.string.FlashErrorBootImg);
					gui.tracker.send(MapBuilder.createEvent(flashResultKey, "FlashErrorBootImg", "null", 0L).build());
					if (gui.fileName != null) {
						gui.tracker.send(MapBuilder.createEvent(flashErrorFileKey, gui.fileName, "null", 0L).build());
					}
					resultsView.setText(gui.getString(R.string.FlashErrorBootImg));
				} else if (gui.getString(R.string.FlashErrorDCZipKernel).equals(result)) {
					gui.flashErrorMessage = gui.getString(R.string.FlashErrorDCZipKernel);
					gui.tracker.send(MapBuilder.createEvent(flashResultKey, "FlashErrorDCZipKernel", "null", 0L).build());
					if (gui.fileName != null) {
						gui.tracker.send(MapBuilder.createEvent(flashErrorFileKey, gui.fileName, "null", 0L).build());
					}
					resultsView.setText(gui.getString(R.string.FlashErrorDCZipKernel));
				} else if (gui.getString(R.string.FlashErrorBootImgRamdisk).equals(result)) {
					gui.flashErrorMessage = gui.getString(R.string.FlashErrorBootImgRamdisk);
					gui.tracker.send(MapBuilder.createEvent(flashResultKey, "FlashErrorBootImgRamdisk", "null", 0L).build());
					if (gui.fileName != null) {
						gui.tracker.send(MapBuilder.createEvent(flashErrorFileKey, gui.fileName, "null", 0L).build());
					}
					resultsView.setText(gui.getString(R.string.FlashErrorBootImgRamdisk));
				} else if (gui.getString(R.string.FlashErrorBootImgCmdLine).equals(result)) {
					gui.flashErrorMessage = gui.getString(R.string.FlashErrorBootImgCmdLine);
					gui.tracker.send(MapBuilder.createEvent(flashResultKey, "FlashErrorBootImgCmdLine", "null", 0L).build());
					if (gui.fileName != null) {
						gui.tracker.send(MapBuilder.createEvent(flashErrorFileKey, gui.fileName, "null", 0L).build());
					}
					resultsView.setText(gui.getString(R.string.FlashErrorBootImgCmdLine));
				} else if (gui.getString(R.string.FlashErrorBootImgBase).equals(result)) {
					// Unlike the neighbouring branches, this one sends no flashErrorFileKey event.
					gui.flashErrorMessage = gui.getString(R.string.FlashErrorBootImgBase);
					gui.tracker.send(MapBuilder.createEvent(flashResultKey, "FlashErrorBootImgBase", "null", 0L).build());
					resultsView.setText(gui.getString(R.string.FlashErrorBootImgBase));
				} else if (gui.getString(R.string.FlashErrorBootImgPagesize).equals(result)) {
					gui.flashErrorMessage = gui.getString(R.string.FlashErrorBootImgPagesize);
					gui.tracker.send(MapBuilder.createEvent(flashResultKey, "FlashErrorBootImgPagesize", "null", 0L).build());
					if (gui.fileName != null) {
						gui.tracker.send(MapBuilder.createEvent(flashErrorFileKey, gui.fileName, "null", 0L).build());
					}
					resultsView.setText(gui.getString(R.string.FlashErrorBootImgPagesize));
				} else if (gui.getString(R.string.FlashErrorCreateNewBootSh).equals(result)) {
					gui.flashErrorMessage = gui.getString(R.string.FlashErrorCreateNewBootSh);
					gui.tracker.send(MapBuilder.createEvent(flashResultKey, "FlashErrorCreateNewBootSh", "null", 0L).build());
					if (gui.fileName != null) {
						gui.tracker.send(MapBuilder.createEvent(flashErrorFileKey, gui.fileName, "null", 0L).build());
					}
					resultsView.setText(gui.getString(R.string.FlashErrorCreateNewBootSh));
				} else if (gui.getString(R.string.FlashErrorCreateNewBootImg).equals(result)) {
					gui.flashErrorMessage = gui.getString(R.string.FlashErrorCreateNewBootImg);
					gui.tracker.send(MapBuilder.createEvent(flashResultKey, "FlashErrorCreateNewBootImg", "null", 0L).build());
					if (gui.fileName != null) {
						gui.tracker.send(MapBuilder.createEvent(flashErrorFileKey, gui.fileName, "null", 0L).build());
					}
					resultsView.setText(gui.getString(R.string.FlashErrorCreateNewBootImg));
				} else if (gui.getString(R.string.FlashErrorUnableToFindAndroidKernelHeader).equals(result)) {
					gui.flashErrorMessage = gui.getString(R.string.FlashErrorUnableToFindAndroidKernelHeader);
					gui.tracker.send(MapBuilder.createEvent(flashResultKey, "FlashErrorUnableToFindAndroidKernelHeader",
							"null", 0L).build());
					if (gui.fileName != null) {
						gui.tracker.send(MapBuilder.createEvent(flashErrorFileKey, gui.fileName, "null", 0L).build());
					}
					resultsView.setText(gui.getString(R.string.FlashErrorUnableToFindAndroidKernelHeader));
				} else if (gui.getString(R.string.FlashErrorUnableToRemoveSignedBootImg).equals(result)) {
					gui.flashErrorMessage = gui.getString(R.string.FlashErrorUnableToRemoveSignedBootImg);
					gui.tracker.send(MapBuilder.createEvent(flashResultKey, "FlashErrorUnableToRemoveSignedBootImg",
							"null", 0L).build());
					if (gui.fileName != null) {
						gui.tracker.send(MapBuilder.createEvent(flashErrorFileKey, gui.fileName, "null", 0L).build());
					}
					resultsView.setText(gui.getString(R.string.FlashErrorUnableToRemoveSignedBootImg));
				} else if (gui.getString(R.string.FlashErrorFileNotFound).equals(result)) {
					gui.flashErrorMessage = gui.getString(R.string.FlashErrorFileNotFound);
					gui.tracker.send(MapBuilder.createEvent(flashResultKey, "FlashErrorFileNotFound", "null", 0L).build());
					if (gui.fileName != null) {
						gui.tracker.send(MapBuilder.createEvent(flashErrorFileKey, gui.fileName, "null", 0L).build());
					}
					resultsView.setText(gui.getString(R.string.FlashErrorFileNotFound));
				}
				// The fail color is set for every error result, after the text has been chosen.
				resultsView.setTextColor(gui.getResources().getColor(R.color.fail_text));
				try {
					// Dialog 10 reads flashErrorMessage in onPrepareDialog, so the field has to be
					// set before this call.
					gui.showDialog(10);
				} catch (Exception e) {
					// the error dialog could not be shown
				}
			}
		}
		// Sends locally queued analytics hits now instead of waiting for the next dispatch period.
		GAServiceManager.getInstance().dispatchLocal();
	}

	/**
	 * Reads the installed app version and reports it to analytics.
	 */
	static void loadAppVersion(FlashImageGUI gui) {
		// Looks up this app's own package with flags 0, which asks for basic package data only.
		// The version name and code then feed the about dialog and an analytics event.
		PackageInfo info = null;
		try {
			info = gui.getPackageManager().getPackageInfo(gui.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			Log.d("FlashImageGUI", "Local package name not found, NameNotFoundException:  " + e);
		} catch (Exception e) {
			Log.d("FlashImageGUI", "Local package name not found, Exception: " + e);
		}
		gui.currentAppVersion = info.versionName;
		appVersionCode = info.versionCode;
		if (gui.debugEnabled) {
			Log.d("FlashImageGUI", "currentAppVersion: " + gui.currentAppVersion);
			Log.d("FlashImageGUI", "currentAppVersionCode: " + appVersionCode);
		}
		// The version name is sent as the event action under localAppVersionKey and dispatched
		// right away.
		gui.tracker.send(MapBuilder.createEvent(localAppVersionKey, gui.currentAppVersion, "null", 0L).build());
		GAServiceManager.getInstance().dispatchLocal();
	}

	/**
	 * Shows the "what's new" dialog; the follow button is only shown when the Twitter app is installed.
	 */
	static void showWhatsNewDialog(FlashImageGUI gui) {
		// The dialog cannot be cancelled by back or an outside touch. Its OK button gets a
		// WhatsNewAckListener that is given the dialog itself.
		Dialog dialog = new Dialog(gui, R.style.NoTitleDialog);
		dialog.setContentView(R.layout.whatsnew);
		dialog.setCancelable(false);
		((TextView) dialog.findViewById(R.id.whatsNewTitle))
				.setText(gui.getString(R.string.app_name) + " v" + gui.currentAppVersion);
		((TextView) dialog.findViewById(R.id.tvWhatsNew)).setText(R.string.whatsNew);
		((ImageView) dialog.findViewById(R.id.whatsNewRootIcon)).setImageResource(R.drawable.icon);
		((Button) dialog.findViewById(R.id.whatsNewBtnOkay))
				.setOnClickListener(new WhatsNewAckListener(gui, dialog));
		// getPackageInfo throws when the named package is not installed, which leaves the flag
		// false.
		boolean twitterInstalled = false;
		try {
			gui.getPackageManager().getPackageInfo("com.twitter.android", 0);
			twitterInstalled = true;
		} catch (Exception e) {
			// Twitter app not installed
		}
		Button followButton = (Button) dialog.findViewById(R.id.followOnTwitter);
		// The listener is attached in every case. Only the button's visibility depends on the
		// check, and the button is never hidden here.
		followButton.setOnClickListener(new FollowOnTwitterListener(gui));
		if (twitterInstalled) {
			followButton.setVisibility(View.VISIBLE);
		}
		dialog.show();
	}

	/**
	 * Creates the progress dialog shown while flashing.
	 */
	static void createFlashProgressDialog(FlashImageGUI gui) {
		// Each call replaces the dialog in the field, and the caller shows it. The message uses
		// filePath, or an empty string after prepareFileChooser has cleared it.
		gui.flashProgressDialog = new ProgressDialog(gui);
		if (gui.filePath != null) {
			gui.flashProgressDialog.setMessage(gui.getString(R.string.flashImageProgress, gui.filePath));
		} else {
			gui.flashProgressDialog.setMessage(gui.getString(R.string.flashImageProgress, ""));
		}
		gui.flashProgressDialog.setCancelable(false);
	}

	/**
	 * Follows the same steps as the setup*Device methods. It picks the flash tool name, copies the
	 * helpers into homeDir, labels the device, enables kernel and recovery flashing and disables
	 * boot logo flashing. The return values of extractFlashTool are ignored, so a failed copy only
	 * shows its toast.
	 */
	static void setupOneXDevice(FlashImageGUI gui) {
		gui.flashImageName = "evo_flash_image";
		gui.extractFlashTool(gui.flashImageName);
		gui.extractFlashTool("evo_dump_image");
		gui.extractFlashTool("evo_mkbootimg");
		gui.extractFlashTool("evo_unpackbootimg");
		// reboot_evo3d is the helper rebootDevice runs for codes 7, 11, 13, 14, 18, 21, 22, 23 and
		// 27.
		gui.extractFlashTool("reboot_evo3d");
		gui.deviceModelView.setText(gui.getString(R.string.deviceNameSupported) + " "
				+ gui.getString(R.string.deviceNameOneX) + " "
				+ gui.getString(R.string.deviceNameDetected));
		gui.kernelRadio.setEnabled(true);
		gui.kernelRadio.setText(gui.getString(R.string.radioKernel, ""));
		// setupKernelFlash checks the kernel radio, sets flashMode 1, reloads the boxes and
		// enables the flash button, all before any file has been picked.
		gui.setupKernelFlash();
		gui.disableLogoFlash();
		gui.recoveryRadio.setEnabled(true);
		gui.recoveryRadio.setText(gui.getString(R.string.radioRecovery, ""));
		// Shows the parsed /proc/version. If parsing fails, the view stays hidden.
		gui.showKernelVersion();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// debugEnabled is an instance field initialised to false, so none of the lifecycle logs
		// run.
		if (debugEnabled)
			Log.d("FlashImageGUI", "onCreate() called");
		super.onCreate(savedInstanceState);

          com.a.a.d.a(this);

		// Preferences load before the theme is chosen because invertTheme comes from them.
		// setTheme has to run before setContentView for the inflated views to use the dark theme.
		Preferences.loadPreferences(this);
		Preferences.initFirstLoadDefaults();
          if (Preferences.invertTheme)
              setTheme(R.style.AppThemeDark);
		setContentView(R.layout.main);

        // Setup the Main Layout pointers to the view
        flashButton = (Button) findViewById(R.id.btnFlashImage);
        browseButton = (Button) findViewById(R.id.btnBrowse);
        deviceModelView = (TextView) findViewById(R.id.deviceModel);
        kernelVersionView=(TextView) findViewById(R.id.kernelVersion);
        zipTypeView = (TextView)findViewById(R.id.zipTypeDetected);
        kernelRadio = (RadioButton) findViewById(R.id.radioKernel);
        logoRadio = (RadioButton) findViewById(R.id.radioLogo);
        recoveryRadio = (RadioButton) findViewById(R.id.radioRecovery);
        dalvikCheckBox = (CheckBox) findViewById(R.id.clearDalvik);
        cacheCheckBox = (CheckBox) findViewById(R.id.clearCache);
        // setViewsTheme needs the views, so it runs only after setContentView and the lookups
        // above.
        if (Preferences.invertTheme)
              setViewsTheme(Preferences.invertTheme);
		// Registers this activity with EasyTracker. onDestroy later lowers EasyTracker's active
		// count by hand.
		EasyTracker.getInstance(this).activityStart(this);
		// tracker must be set before any send below, and before handleHomeDirError, which also
		// sends an event.
		tracker = EasyTracker.getInstance(this);

		// Stores GA details for specific device clients
		if (Build.DEVICE != null) {
			// Build fields can be null, so each one is checked before sending. A missing model is
			// reported as "Unknown", while a missing device, product or release is simply not
			// sent.
			tracker.send(MapBuilder.createEvent(buildDeviceKey, Build.DEVICE, "null", 0L).build());
		}
		if (Build.PRODUCT != null) {
			tracker.send(MapBuilder.createEvent(buildProductKey, Build.PRODUCT, "null", 0L).build());
		}
		if (Build.MODEL != null) {
			tracker.send(MapBuilder.createEvent(buildModelKey, Build.MODEL, "null", 0L).build());
		} else {
			tracker.send(MapBuilder.createEvent(buildModelKey, "Unknown", "null", 0L).build());
		}
		if (Build.VERSION.RELEASE != null) {
			tracker.send(MapBuilder.createEvent(buildVersionReleaseKey, Build.VERSION.RELEASE, "null", 0L).build());
		}
		try {

			if (String.valueOf(Build.VERSION.SDK_INT) != null) {
				tracker.send(MapBuilder.createEvent(buildVersionSdkKey, String.valueOf(Build.VERSION.SDK_INT), "null", 0L).build());

			}
		} catch (Exception e) {
			Log.d("FlashImageGUI", "Build.VERSION.SDK_INT Exception e: " + e);
		}
		// "&cd" is the screen name parameter, so later hits from this tracker are tagged with the
		// Main screen.
		tracker.set("&cd", "Main");

		// Send the app view along with any campaign or referral data from the launching intent
		Uri referrer = getIntent().getData();
		// If the launching intent carries a data URI with a utm_source parameter, campaign fields
		// are parsed from the whole URI. Otherwise a URI with an authority is recorded as a
		// referral, with that authority as its source. With no data URI, a plain app view is sent.
		MapBuilder appViewBuilder = MapBuilder.createAppView();
		MapBuilder campaignBuilder = new MapBuilder();
		if (referrer != null) {
			if (referrer.getQueryParameter("utm_source") != null) {
				campaignBuilder.setCampaignParamsFromUrl(referrer.toString());
			} else if (referrer.getAuthority() != null) {
				campaignBuilder.set("&cm", "referral");
				campaignBuilder.set("&cs", referrer.getAuthority());
			}
		}
		Map campaignParams = campaignBuilder.build();
		GAUsage.getInstance().setUsage(GAUsage.Field.MAP_BUILDER_SET_ALL);
		// The campaign map is copied into the app view builder so both go out as a single hit.
		appViewBuilder.map.putAll(new HashMap<>(campaignParams));
		tracker.send(appViewBuilder.build());
		GAServiceManager.getInstance().dispatchLocal();

		// Track each of the main radio button choices.
		FlashTypeClickListener flashTypeListener = new FlashTypeClickListener(
				this, this);
		// One listener instance serves all three flash type radios.
		kernelRadio.setOnClickListener(flashTypeListener);
		logoRadio.setOnClickListener(flashTypeListener);
		recoveryRadio.setOnClickListener(flashTypeListener);

		// Track each of the main dalvik and cache options choices.
		ToggleOptionsListener toggleListener = new ToggleOptionsListener(this,
				this);
		dalvikCheckBox.setOnClickListener(toggleListener);
		cacheCheckBox.setOnClickListener(toggleListener);

		// Make clickable linkable web links
		TextView textview = (TextView) findViewById(R.id.author);
		textview.setMovementMethod(LinkMovementMethod.getInstance());
		// LinkMovementMethod makes the links in the author text clickable. The touch listener is
		// added on top of it.
		textview.setOnTouchListener(new WebLinkTouchListener(this));

		// Hide the kernelVersionView, zipTypeView and logoRadio options at the start.
		kernelVersionView.setVisibility(View.GONE);
		// These views stay hidden until a kernel version or zip type is known. logoRadio is never
		// made visible again in this class.
		zipTypeView.setVisibility(View.GONE);
		logoRadio.setVisibility(View.GONE);

		try {
			// The concatenation can never be null, so the fallback runs only through the
			// NullPointerException branch, when getFilesDir() returns null.
			if ((homeDir = getApplicationContext().getFilesDir().getAbsolutePath()
					+ "/fig") == null) {
				handleHomeDirError();
			}
		} catch (NullPointerException e) {
			handleHomeDirError();
		}

		if (debugEnabled)
			Log.d("FlashImageGUI", "onAppEnter() called");

          // Applied for both themes here, whereas the earlier call ran only for the dark theme.
          setViewsTheme(Preferences.invertTheme);

		// Setup and device detection wait for the disclaimer. Dialog 0 is shown while it has not
		// been accepted; once accepted, setup starts straight away.
		if (!Preferences.disclaimerAccepted) {
			showDialog(0);
		} else {
			clearWorkDirAndSetup();
		}

		// The button listeners are attached last, after homeDir and all views are ready.
		browseButton.setOnClickListener(new BrowseFileListener(this));
		flashButton.setOnClickListener(new FlashImageClickListener(this));

	}

	/**
	 * Re-applies the theme when it was changed while the activity was stopped.
	 *
	 * @see android.app.Activity#onRestart()
	 */
    @Override
    protected void onRestart()
    {
        if (debugEnabled)
            Log.d("FlashImageGUI", "onRestart() called");
        super.onRestart();
        // Compares the in-memory flag with Preferences.isInvertTheme() to catch a theme change
        // made while this activity was stopped. The runnable is posted 10 ms later, so it runs
        // after onRestart has returned.
        if (Preferences.invertTheme != Preferences.isInvertTheme())
        {
            Preferences.setInvertTheme(!Preferences.invertTheme);

            new Handler().postDelayed(new ActivityRestarter(this), 10L);
        }
    }

	/**
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		if (debugEnabled)
			Log.d("FlashImageGUI", "onStart() called");
		super.onStart();
	}

	/**
	 * Refreshes the checkboxes and sends the GA view data when returning to
	 * the view.
	 *
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		if (debugEnabled)
			Log.d("FlashImageGUI", "onResume() called");
		// Brings the boxes back in line with the stored wipe choices for the current flashMode
		// before the screen is shown again.
		refreshCheckboxes();
		tracker.set("&cd", "Main");
		// Every resume sends a Main screen view and dispatches it at once.
		tracker.send(MapBuilder.createAppView().build());
		GAServiceManager.getInstance().dispatchLocal();
		// super.onResume runs last here, after the refresh and the analytics hit.
		super.onResume();
	}

	/**
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		if (debugEnabled)
			Log.d("FlashImageGUI", "onPause() called");
		super.onPause();
	}

	/**
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		if (debugEnabled)
			Log.d("FlashImageGUI", "onStop() called");
		super.onStop();
	}

	/**
	 * Stops the analytics activity tracking and schedules the dispatch timer
	 * once no tracked activity is active anymore.
	 */
	@Override
	protected void onDestroy() {
		if (debugEnabled)
			Log.d("FlashImageGUI", "onDestroy() called");
        // Performs EasyTracker's stop bookkeeping here rather than in onStop. The active count
        // drops by one but never below zero, and the stop time is recorded. Once no tracked
        // activity remains, a one second task is scheduled on a new timer named
        // waitForActivityStart.
        EasyTracker easyTracker = EasyTracker.getInstance(this);
        GAUsage.getInstance().setUsage(GAUsage.Field.EASY_TRACKER_ACTIVITY_STOP);
        easyTracker.activitiesActive--;
        // Clamping at 0 keeps the count valid when this runs more often than activityStart did.
        easyTracker.activitiesActive = Math.max(0, easyTracker.activitiesActive);
        easyTracker.stopTime = easyTracker.clock.currentTimeMillis();
        if (easyTracker.activitiesActive == 0) {
            easyTracker.clearExistingTimer();
            easyTracker.timerTask = new EasyTracker.NotRunningTimerTask(easyTracker);
            easyTracker.timer = new Timer("waitForActivityStart");
            // clearExistingTimer runs first, so only one waiting timer exists at a time.
            easyTracker.timer.schedule(easyTracker.timerTask, 1000L);
        }

		super.onDestroy();
	}

	/**
	 * Colors are set per view id. Dark gives a black background with white text; light gives the
	 * reverse. Both branches list the same fifteen views, so a view added to one branch needs
	 * adding to the other. showFlashResult later overrides the flashResults color with its success
	 * or fail color.
	 */
	private void setViewsTheme(boolean isDark)
    {
        if (debugEnabled)
    Log.d("FlashImageGUI", "setViewItemsTheme() called with setDark: " + isDark);

        if (isDark)
        {
            ((LinearLayout) this.findViewById(R.id.linLayoutMain)).setBackgroundResource(R.color.black);
            ((TextView) this.findViewById(R.id.deviceModel)).setTextColor(getResources().getColor(R.color.white));
            ((TextView) this.findViewById(R.id.kernelVersion)).setTextColor(getResources().getColor(R.color.white));
            ((TextView) this.findViewById(R.id.zipTypeDetected)).setTextColor(getResources().getColor(R.color.white));
            ((Button) this.findViewById(R.id.btnBrowse)).setTextColor(getResources().getColor(R.color.white));
            ((Button) this.findViewById(R.id.btnFlashImage)).setTextColor(getResources().getColor(R.color.white));
            ((RadioButton) this.findViewById(R.id.radioKernel)).setTextColor(getResources().getColor(R.color.white));
            ((RadioButton) this.findViewById(R.id.radioLogo)).setTextColor(getResources().getColor(R.color.white));
            ((RadioButton) this.findViewById(R.id.radioRecovery)).setTextColor(getResources().getColor(R.color.white));
            ((CheckBox) this.findViewById(R.id.clearDalvik)).setTextColor(getResources().getColor(R.color.white));
            ((CheckBox) this.findViewById(R.id.clearCache)).setTextColor(getResources().getColor(R.color.white));
            ((TextView) this.findViewById(R.id.fileLocation)).setTextColor(getResources().getColor(R.color.white));
            ((TextView) this.findViewById(R.id.author)).setTextColor(getResources().getColor(R.color.white));
            ((TextView) this.findViewById(R.id.flashResultsTitle)).setTextColor(getResources().getColor(R.color.white));
            ((TextView) this.findViewById(R.id.flashResults)).setTextColor(getResources().getColor(R.color.white));
        }
        else
        {
            ((LinearLayout) this.findViewById(R.id.linLayoutMain)).setBackgroundResource(R.color.white);
            ((TextView) this.findViewById(R.id.deviceModel)).setTextColor(getResources().getColor(R.color.black));
            ((TextView) this.findViewById(R.id.kernelVersion)).setTextColor(getResources().getColor(R.color.black));
            ((TextView) this.findViewById(R.id.zipTypeDetected)).setTextColor(getResources().getColor(R.color.black));
            ((Button) this.findViewById(R.id.btnBrowse)).setTextColor(getResources().getColor(R.color.black));
            ((Button) this.findViewById(R.id.btnFlashImage)).setTextColor(getResources().getColor(R.color.black));
            ((RadioButton) this.findViewById(R.id.radioKernel)).setTextColor(getResources().getColor(R.color.black));
            ((RadioButton) this.findViewById(R.id.radioLogo)).setTextColor(getResources().getColor(R.color.black));
            ((RadioButton) this.findViewById(R.id.radioRecovery)).setTextColor(getResources().getColor(R.color.black));
            ((CheckBox) this.findViewById(R.id.clearDalvik)).setTextColor(getResources().getColor(R.color.black));
            ((CheckBox) this.findViewById(R.id.clearCache)).setTextColor(getResources().getColor(R.color.black));
            ((TextView) this.findViewById(R.id.fileLocation)).setTextColor(getResources().getColor(R.color.black));
            ((TextView) this.findViewById(R.id.author)).setTextColor(getResources().getColor(R.color.black));
            ((TextView) this.findViewById(R.id.flashResultsTitle)).setTextColor(getResources().getColor(R.color.black));
            ((TextView) this.findViewById(R.id.flashResults)).setTextColor(getResources().getColor(R.color.black));
        }
    }

	/**
	 * Starts the device detection task, clears the working directory and
	 * determines the device codename.
	 */
	public final void clearWorkDirAndSetup() {
		// execute returns at once. The deletion and codename detection below run on this thread
		// without waiting for the task's background work.
		new DeviceDetectTask(this).execute(new Void[0]);

		//first, lets try to clear out the home / working environment
		boolean fileResult = deleteRecursively(new File(homeDir));
		// A false result is only logged, including when homeDir did not exist yet, and setup
		// continues.
		if (fileResult == false) {
			if (debugEnabled)
				Log.d("FlashImageGUI", "Not able to completely delete recursive for: " + homeDir);
		}

		// Determine the codename
		detectDeviceCodename();

	}

	/**
	 * Falls back to the hard coded home directory when the files dir is not available.
	 */
	private void handleHomeDirError() {
		// Use a Toast to tell the user what went wrong.
		showShortToast(getString(R.string.initializeHomeDirErrorMsg));

		// Sends the device model as the event action, then dispatches immediately.
		tracker.send(MapBuilder.createEvent(homeDirErrorKey, android.os.Build.MODEL, "null", 0L).build());
		GAServiceManager.getInstance().dispatchLocal();

		// Set the homeDir value to the use the hardCodedHomeDir.
		homeDir = getString(R.string.hardCodedHomeDir);

		Log.e("FlashImageGUI",
				"Error: getApplicationContext().getFilesDir().getAbsolutePath() returned: "
						+ homeDir);
	}

	/**
	 * flashImageName is set before the copy so it names the tool that was extracted.
	 * extractFlashTool recreates homeDir with mkdirs when clearWorkDirAndSetup has removed it.
	 */
	final void setupEvoDevice() {
		flashImageName = "evo_flash_image";
		// Each call copies one raw resource into homeDir and makes it executable. A failure shows
		// a toast but does not stop the setup.
		extractFlashTool(flashImageName);
		extractFlashTool("evo_dump_image");
		extractFlashTool("evo_mkbootimg");
		extractFlashTool("evo_unpackbootimg");
		deviceModelView.setText(getString(R.string.deviceNameSupported) + " "
				+ getString(R.string.deviceNameEVO) + " "
				+ getString(R.string.deviceNameDetected));
		kernelRadio.setEnabled(true);
		kernelRadio.setText(getString(R.string.radioKernel, ""));
		setupKernelFlash();
		disableLogoFlash();
		recoveryRadio.setEnabled(true);
		recoveryRadio.setText(getString(R.string.radioRecovery, ""));
		showKernelVersion();
	}

	final void setupShiftDevice() {
		flashImageName = "evo_flash_image";
		extractFlashTool(flashImageName);
		extractFlashTool("evo_dump_image");
		extractFlashTool("evo_mkbootimg");
		extractFlashTool("evo_unpackbootimg");
		deviceModelView.setText(getString(R.string.deviceNameSupported) + " "
				+ getString(R.string.deviceNameShift) + " "
				+ getString(R.string.deviceNameDetected));
		kernelRadio.setEnabled(true);
		// This setup passes " " where the others pass "", and it calls setupKernelFlash after the
		// recovery radio rather than before. The resulting state is the same.
		kernelRadio.setText(getString(R.string.radioKernel, " "));
		disableLogoFlash();
		recoveryRadio.setEnabled(true);
		recoveryRadio.setText(getString(R.string.radioRecovery, ""));
		setupKernelFlash();
		showKernelVersion();
	}

	/**
	 * No flash_image tool is copied and flashImageName is not set here. It therefore keeps its
	 * earlier value, which is null on a fresh instance.
	 */
	final void setupMotoGDevice() {
		extractFlashTool("evo_dump_image");
		extractFlashTool("evo_mkbootimg");
		extractFlashTool("evo_unpackbootimg");
		deviceModelView.setText(getString(R.string.deviceNameSupported) + " "
				+ getString(R.string.deviceNameMotoG) + " "
				+ getString(R.string.deviceNameDetected));
		kernelRadio.setEnabled(true);
		kernelRadio.setText(getString(R.string.radioKernel, ""));
		setupKernelFlash();
		disableLogoFlash();
		recoveryRadio.setEnabled(true);
		recoveryRadio.setText(getString(R.string.radioRecovery, ""));
		showKernelVersion();
	}

	final void setupEvo3dDevice() {
		flashImageName = "evo_flash_image";
		extractFlashTool(flashImageName);
		extractFlashTool("evo_dump_image");
		extractFlashTool("evo_mkbootimg");
		extractFlashTool("evo_unpackbootimg");
		extractFlashTool("reboot_evo3d");
		// Only init.shooter.rc gets the EVO 3D label. Any other codename, such as
		// init.shooteru.rc, gets the GSM label.
		if ("init.shooter.rc".equalsIgnoreCase(deviceCodename)) {
			deviceModelView.setText(getString(R.string.deviceNameSupported) + " "
					+ getString(R.string.deviceNameEVO3D) + " "
					+ getString(R.string.deviceNameDetected));
		} else {
			deviceModelView.setText(getString(R.string.deviceNameSupported) + " "
					+ getString(R.string.deviceNameEVO3DGSM) + " "
					+ getString(R.string.deviceNameDetected));
		}
		kernelRadio.setEnabled(true);
		kernelRadio.setText(getString(R.string.radioKernel, ""));
		setupKernelFlash();
		disableLogoFlash();
		recoveryRadio.setEnabled(true);
		recoveryRadio.setText(getString(R.string.radioRecovery, ""));
		showKernelVersion();
	}

	final void setupVividDevice() {
		flashImageName = "evo_flash_image";
		extractFlashTool(flashImageName);
		extractFlashTool("evo_dump_image");
		extractFlashTool("evo_mkbootimg");
		extractFlashTool("evo_unpackbootimg");
		deviceModelView.setText(getString(R.string.deviceNameSupported) + " "
				+ getString(R.string.deviceNameVivid) + " "
				+ getString(R.string.deviceNameDetected));
		kernelRadio.setEnabled(true);
		kernelRadio.setText(getString(R.string.radioKernel, ""));
		setupKernelFlash();
		disableLogoFlash();
		recoveryRadio.setEnabled(true);
		recoveryRadio.setText(getString(R.string.radioRecovery, ""));
		showKernelVersion();
	}

	/**
	 * Like the EVO, Shift and Vivid setups, this one copies the four evo tools but not
	 * reboot_evo3d.
	 */
	final void setupAmazeDevice() {
		flashImageName = "evo_flash_image";
		extractFlashTool(flashImageName);
		extractFlashTool("evo_dump_image");
		extractFlashTool("evo_mkbootimg");
		extractFlashTool("evo_unpackbootimg");
		deviceModelView.setText(getString(R.string.deviceNameSupported) + " "
				+ getString(R.string.deviceNameAmaze) + " "
				+ getString(R.string.deviceNameDetected));
		kernelRadio.setEnabled(true);
		kernelRadio.setText(getString(R.string.radioKernel, ""));
		setupKernelFlash();
		disableLogoFlash();
		recoveryRadio.setEnabled(true);
		recoveryRadio.setText(getString(R.string.radioRecovery, ""));
		showKernelVersion();
	}

	final void setupEvo4gLteDevice() {
		flashImageName = "evo_flash_image";
		extractFlashTool(flashImageName);
		extractFlashTool("evo_dump_image");
		extractFlashTool("evo_mkbootimg");
		extractFlashTool("evo_unpackbootimg");
		// This setup, like those for One S, One XL, DNA, Desire CDMA and both HTC One variants,
		// also copies reboot_evo3d.
		extractFlashTool("reboot_evo3d");
		deviceModelView.setText(getString(R.string.deviceNameSupported) + " "
				+ getString(R.string.deviceNameEVO4GLTE) + " "
				+ getString(R.string.deviceNameDetected));
		kernelRadio.setEnabled(true);
		kernelRadio.setText(getString(R.string.radioKernel, ""));
		setupKernelFlash();
		disableLogoFlash();
		recoveryRadio.setEnabled(true);
		recoveryRadio.setText(getString(R.string.radioRecovery, ""));
		showKernelVersion();
	}

	final void setupOneSDevice() {
		flashImageName = "evo_flash_image";
		extractFlashTool(flashImageName);
		extractFlashTool("evo_dump_image");
		extractFlashTool("evo_mkbootimg");
		extractFlashTool("evo_unpackbootimg");
		extractFlashTool("reboot_evo3d");
		deviceModelView.setText(getString(R.string.deviceNameSupported) + " "
				+ getString(R.string.deviceNameOneS) + " "
				+ getString(R.string.deviceNameDetected));
		kernelRadio.setEnabled(true);
		kernelRadio.setText(getString(R.string.radioKernel, ""));
		setupKernelFlash();
		disableLogoFlash();
		recoveryRadio.setEnabled(true);
		recoveryRadio.setText(getString(R.string.radioRecovery, ""));
		showKernelVersion();
	}

	final void setupOneXlDevice() {
		flashImageName = "evo_flash_image";
		extractFlashTool(flashImageName);
		extractFlashTool("evo_dump_image");
		extractFlashTool("evo_mkbootimg");
		extractFlashTool("evo_unpackbootimg");
		extractFlashTool("reboot_evo3d");
		deviceModelView.setText(getString(R.string.deviceNameSupported) + " "
				+ getString(R.string.deviceNameOneXL) + " "
				+ getString(R.string.deviceNameDetected));
		kernelRadio.setEnabled(true);
		kernelRadio.setText(getString(R.string.radioKernel, ""));
		setupKernelFlash();
		disableLogoFlash();
		recoveryRadio.setEnabled(true);
		recoveryRadio.setText(getString(R.string.radioRecovery, ""));
		showKernelVersion();
	}

	final void setupDnaDevice() {
		flashImageName = "evo_flash_image";
		extractFlashTool(flashImageName);
		extractFlashTool("evo_dump_image");
		extractFlashTool("evo_mkbootimg");
		extractFlashTool("evo_unpackbootimg");
		extractFlashTool("reboot_evo3d");
		deviceModelView.setText(getString(R.string.deviceNameSupported) + " "
				+ getString(R.string.deviceNameDNA) + " "
				+ getString(R.string.deviceNameDetected));
		kernelRadio.setEnabled(true);
		kernelRadio.setText(getString(R.string.radioKernel, ""));
		setupKernelFlash();
		disableLogoFlash();
		recoveryRadio.setEnabled(true);
		recoveryRadio.setText(getString(R.string.radioRecovery, ""));
		showKernelVersion();
	}

	final void setupDesireCdmaDevice() {
		flashImageName = "evo_flash_image";
		extractFlashTool(flashImageName);
		extractFlashTool("evo_dump_image");
		extractFlashTool("evo_mkbootimg");
		extractFlashTool("evo_unpackbootimg");
		extractFlashTool("reboot_evo3d");
		deviceModelView.setText(getString(R.string.deviceNameSupported) + " "
				+ getString(R.string.deviceNameDesireCDMA) + " "
				+ getString(R.string.deviceNameDetected));
		kernelRadio.setEnabled(true);
		kernelRadio.setText(getString(R.string.radioKernel, ""));
		setupKernelFlash();
		disableLogoFlash();
		recoveryRadio.setEnabled(true);
		recoveryRadio.setText(getString(R.string.radioRecovery, ""));
		showKernelVersion();
	}

	final void setupSprintHtcOneDevice() {
		flashImageName = "evo_flash_image";
		extractFlashTool(flashImageName);
		extractFlashTool("evo_dump_image");
		extractFlashTool("evo_mkbootimg");
		extractFlashTool("evo_unpackbootimg");
		extractFlashTool("reboot_evo3d");
		deviceModelView.setText(getString(R.string.deviceNameSupported) + " "
				+ getString(R.string.deviceNameSprintHTCOne) + " "
				+ getString(R.string.deviceNameDetected));
		kernelRadio.setEnabled(true);
		kernelRadio.setText(getString(R.string.radioKernel, ""));
		setupKernelFlash();
		disableLogoFlash();
		recoveryRadio.setEnabled(true);
		recoveryRadio.setText(getString(R.string.radioRecovery, ""));
		showKernelVersion();
	}

	final void setupGsmHtcOneM7Device() {
		flashImageName = "evo_flash_image";
		extractFlashTool(flashImageName);
		extractFlashTool("evo_dump_image");
		extractFlashTool("evo_mkbootimg");
		extractFlashTool("evo_unpackbootimg");
		extractFlashTool("reboot_evo3d");
		deviceModelView.setText(getString(R.string.deviceNameSupported) + " "
				+ getString(R.string.deviceNameGSMHTCOneM7) + " "
				+ getString(R.string.deviceNameDetected));
		kernelRadio.setEnabled(true);
		kernelRadio.setText(getString(R.string.radioKernel, ""));
		setupKernelFlash();
		disableLogoFlash();
		recoveryRadio.setEnabled(true);
		recoveryRadio.setText(getString(R.string.radioRecovery, ""));
		showKernelVersion();
	}

	final void setupGsmHtcOneM8Device() {
		flashImageName = "evo_flash_image";
		extractFlashTool(flashImageName);
		extractFlashTool("evo_dump_image");
		extractFlashTool("evo_mkbootimg");
		extractFlashTool("evo_unpackbootimg");
		extractFlashTool("reboot_evo3d");
		deviceModelView.setText(getString(R.string.deviceNameSupported) + " "
				+ getString(R.string.deviceNameGSMHTCOneM8) + " "
				+ getString(R.string.deviceNameDetected));
		kernelRadio.setEnabled(true);
		kernelRadio.setText(getString(R.string.radioKernel, ""));
		setupKernelFlash();
		disableLogoFlash();
		recoveryRadio.setEnabled(true);
		recoveryRadio.setText(getString(R.string.radioRecovery, ""));
		showKernelVersion();
	}

	/** Boot logo flashing is not supported on this device. */
	final void disableLogoFlash() {
		// The radio is disabled and relabelled with the not-supported suffix. It also stays
		// hidden, because onCreate set it to GONE.
		logoRadio.setEnabled(false);
		logoRadio.setText(getString(R.string.radioLogo, " ")
				+ getString(R.string.notSupport));
	}

	/** Reads the first line of the given file. */
	private static String readFirstLine(String path) throws IOException {
		// Uses a 256-character buffer. The reader is closed in finally even when readLine throws,
		// and an empty file returns null.
		BufferedReader reader = new BufferedReader(new FileReader(path), 256);
		try {
			return reader.readLine();
		} finally {
			reader.close();
		}
	}

	/** Parses /proc/version into a short multi line kernel version, or "Unavailable". */
	private static String getFormattedKernelVersion() {
		String kernelVersion;
		try {
			String procVersion = readFirstLine("/proc/version");
			// The match must cover the whole line. Group 1 is the version token after "Linux
			// version", and group 2 is the text in the first parentheses. A "(gcc ... )" block
			// ending in a space and a parenthesis is then skipped. Group 3 is "#" plus digits, and
			// group 4 runs from the first day name to the end of the line.
			Matcher matcher = Pattern.compile("Linux version (\\S+) \\((\\S+?)\\) (?:\\(gcc.+? \\)) (#\\d+) (?:.*?)?((Sun|Mon|Tue|Wed|Thu|Fri|Sat).+)")
					.matcher(procVersion);
			// A line that does not match is logged and reported as "Unavailable", the same value
			// an IO failure gives.
			if (!matcher.matches()) {
				Log.e("FlashImageGUI", "Regex did not match on /proc/version: " + procVersion);
				kernelVersion = "Unavailable";
			} else if (matcher.groupCount() < 4) {
				Log.e("FlashImageGUI", "Regex match on /proc/version only returned " + matcher.groupCount() + " groups");
				kernelVersion = "Unavailable";
			} else {
				// Example: "Linux version 3.4.0 (builder) (gcc version 4.7 (GCC) ) #1 SMP Tue
				// rest" yields "3.4.0", a newline, "builder #1", a newline, then "Tue rest".
				kernelVersion = matcher.group(1) + "\n" + matcher.group(2) + " " + matcher.group(3) + "\n" + matcher.group(4);
			}
		} catch (IOException e) {
			Log.e("FlashImageGUI", "IO Exception when getting kernel version for Device Info screen", e);
			kernelVersion = "Unavailable";
		}
		return kernelVersion;
	}

	final void showKernelVersion() {
		String kernelVersion = getFormattedKernelVersion();
		// The result is compared with the literal "Unavailable". On that value the view keeps its
		// current visibility, which is hidden from onCreate.
		if (!"Unavailable".equals(kernelVersion)) {
			kernelVersionView.setText(getString(R.string.kernelVersion)
					+ System.getProperty("line.separator") + kernelVersion);
			kernelVersionView.setVisibility(View.VISIBLE);
		}
	}

	/** Returns true when "su" can be run and exits with 0. */
	static boolean hasRootAccess() {
		int exitValue;
		try {
			// su starts a root shell, and "exec id" replaces that shell with id, whose exit status
			// becomes the process exit status. waitFor blocks the calling thread until su ends.
			// Any exception, including a missing su binary, counts as -1.
			Process process = Runtime.getRuntime().exec("su");
			DataOutputStream stream = new DataOutputStream(process.getOutputStream());
			stream.writeBytes("exec id\n");
			stream.flush();
			exitValue = process.waitFor();
		} catch (Exception e) {
			Log.e("FlashImageGUI", "Error determining root access: " + e);
			exitValue = -1;
		}
		// Exit 0 means su ran id as asked. A refused request or any non-zero status gives false.
		return exitValue == 0;
	}

	/** Deletes a file or directory tree; returns whether the top level delete succeeded. */
	public static boolean deleteRecursively(File file) {
		// A path that does not exist skips the loop, and the delete below then returns false
		// because nothing was there.
		if (file.exists()) {
			// listFiles returns null for a regular file, so files.length throws and the catch lets
			// the file itself be deleted below. Results of the child deletions are ignored; only
			// the top-level delete sets the return value.
			File[] files = file.listFiles();
			try {
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory()) {
						deleteRecursively(files[i]);
					} else {
						files[i].delete();
					}
				}
			} catch (NullPointerException e) {
				// not a directory
			}
		}
		return file.delete();
	}

	/**
	 * Check if this device is known or not.
	 */
	private void detectDeviceCodename() {

		// The first match in array order wins. The check is a plain existence test of "/" plus the
		// name, for example /init.shooter.rc.
		for (int counter = 0; counter < knownInitRcFiles.length; counter++) {
			if (new File("/" + knownInitRcFiles[counter]).exists()) {

				deviceCodename = knownInitRcFiles[counter];

				tracker.send(MapBuilder.createEvent(supportedInitNameKey, deviceCodename, "null", 0L).build());
				GAServiceManager.getInstance().dispatchLocal();
				return;
			}
		}

		/** used as a last resort */
		if (Build.DEVICE != null) {
			// Build.DEVICE must equal an entry exactly, case included. For example, "M7" would not
			// match "m7".
			for (int counter = 0; counter < knownBuildDevices.length; counter++) {
				if (Build.DEVICE.equals(knownBuildDevices[counter])) {

					deviceCodename = knownBuildDevices[counter];
					tracker.send(MapBuilder.createEvent(supportedBuildDeviceKey, deviceCodename, "null", 0L).build());
					GAServiceManager.getInstance().dispatchLocal();
					return;

				}
			}
		}

		// all known types failed. Must be unknown
		deviceCodename = "Not Supported";

        // An unsupported device sends its model and its device as two separate events. A null
        // value is sent as "NotSupported".
        if (Build.MODEL != null) {
            tracker.send(MapBuilder.createEvent(notSupportedModelKey, Build.MODEL, "null", 0L).build());
        } else {
            tracker.send(MapBuilder.createEvent(notSupportedModelKey, "NotSupported", "null", 0L).build());
        }

        if (Build.DEVICE != null)  {
            tracker.send(MapBuilder.createEvent(notSupportedDeviceKey, Build.DEVICE, "null", 0L).build());
        } else {
            tracker.send(MapBuilder.createEvent(notSupportedDeviceKey, "NotSupported", "null", 0L).build());
        }
    }


    /**
     * Process the result returned from a filesystem browse performed by the user.
     */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Any successful result hides zipTypeView, whatever the request code.
        if (resultCode == RESULT_OK)
        {
            // Hide the zipTypeView since we found a result
            zipTypeView.setVisibility(View.GONE);
        }

        // Cleared before the request code is checked, so a cancelled pick also resets it.
        zipSelectedFlag = false;
        // Request code 0 is the file chooser. Its extras carry filePath, fileName and fileSize.
        if ((requestCode == 0) && (resultCode == RESULT_OK))
        {
            // A file has been selected.
            zipMode = -1;
            systemOnlyMode = false;
            // Empty extras are replaced by readable placeholders. An extra that is missing stays
            // null, which skips both the path display and all checks below.
            filePath = data.getStringExtra("filePath");
            if ("".equals(filePath))
            {
                filePath = "No file path returned from browsing with the file chooser.";
            }
            fileName = data.getStringExtra("fileName");
            if ("".equals(fileName))
            {
                fileName = "No file name returned from browsing with the file chooser.";
            }
            fileSize = data.getStringExtra("fileSize");
            if ("".equals(fileSize))
            {
                // An empty size becomes "0", which is shorter than the 11 characters that
                // isFileSizeValid skips. The size check therefore fails, and dialog 11 or 13
                // follows for an accepted name.
                fileSize = "0";
            }
            if (filePath != null)
            {
                ((TextView) findViewById(R.id.fileLocation)).setText(filePath);
            }

            if ((fileName != null) && (filePath != null))
            {
                // The zip work folder is cleared before every pick, so files extracted from an
                // earlier archive are removed first. A failed delete is only logged.
                boolean fileResult = deleteRecursively(new File(homeDir + "/zip/"));
                if (fileResult == false)
                {
                	if (debugEnabled)
                    Log.d("FlashImageGUI", "Not able to completely delete recursive for: "
                            + homeDir + "/zip/");
                }

              //detect the file type
            	if (debugEnabled) {
	                Log.v("FlashImageGUI", "Selected filePath: " + filePath);
	                Log.v("FlashImageGUI", "Selected fileName: " + fileName);
	                Log.v("FlashImageGUI", "Selected fileSize: " + fileSize
	    						            + ". fileSize.substring(11): "
	    						            + fileSize.substring(11));
            		
            	}
                
                // Each branch holds one code's name rules. Codes 1 to 4, 6 to 9, 11, 13 to 15, 18,
                // 21 to 23 and 27 use case-sensitive contains, apart from the exact zImage test of
                // codes 1 and 4, and run processSelectedFile even after rejecting a name. Codes 5,
                // 10, 12, 16, 17, 19, 24 to 26, 28 and 29 ignore case and continue only when the
                // name is accepted. Codes with no branch, such as 0 or 20, stop here.
                if (flashDevice == 1) {
					// For code 1, names like "recovery.img" or "bootlogo.png" pass by substring.
					// The kernel must be named exactly zImage, in any letter case.
					if ((fileName.contains("recovery")) ||
                            (fileName.contains("logo")) ||
                            ("zImage".equalsIgnoreCase(fileName))) {
						flashButton.setEnabled(true);
					} else {
						showLongToast(getString(R.string.fileNameInvalidMoment));
						flashButton.setEnabled(false);
					}

					processSelectedFile();
				} else if (flashDevice == 4) {
					if ("zImage".equalsIgnoreCase(fileName)) {
						flashButton.setEnabled(true);
					} else {
						showLongToast(getString(R.string.fileNameInvalidEpic));
						flashButton.setEnabled(false);
					}

					processSelectedFile();
				} else if (flashDevice == 2) {
					if ((fileName.contains("recovery")) || (fileName.contains("zip"))) {
						flashButton.setEnabled(true);
					} else {
						showLongToast(getString(R.string.fileNameInvalidEVO));
						flashButton.setEnabled(false);
					}

					processSelectedFile();
				} else if (flashDevice == 3) {
					if ((fileName.contains("recovery")) || (fileName.contains("zip"))) {
						flashButton.setEnabled(true);
					} else {
						showLongToast(getString(R.string.fileNameInvalidShift));
						flashButton.setEnabled(false);
					}

					processSelectedFile();
				} else if (flashDevice == 5) {
					// Example: "Boot-Nexus.IMG" passes through the combined boot-and-img test,
					// while "kernel.bin" is rejected with a toast.
					if (containsIgnoreCase(fileName, "zip") ||
                            (containsIgnoreCase(fileName, "boot") && containsIgnoreCase(fileName, "img")) ||
                            containsIgnoreCase(fileName, "recovery")) {
						flashButton.setEnabled(true);
						processSelectedFile();

					} else {
						showLongToast(getString(R.string.fileNameInvalidOptimus));
						flashButton.setEnabled(false);

					}

				} else if (flashDevice == 6) {
					if ((fileName.contains("recovery")) || (fileName.contains("zip"))
                            || (fileName.contains("twrp"))) {
						flashButton.setEnabled(true);
					} else {
						showLongToast(getString(R.string.fileNameInvalidCrespo));
						flashButton.setEnabled(false);
					}

					processSelectedFile();
				} else if (flashDevice == 7) {
					// These codes also accept names containing "boot.img". Because contains is
					// case-sensitive, "boot.img" passes but "Boot.img" does not.
					if ((fileName.contains("recovery")) || (fileName.contains("zip")) || (fileName.contains("boot.img"))
                            || (fileName.contains("twrp"))) {
						flashButton.setEnabled(true);
					} else {
						showLongToast(getString(R.string.fileNameInvalidEVO3D));
						flashButton.setEnabled(false);
					}

					processSelectedFile();
				} else if (flashDevice == 8) {
					if ((fileName.contains("recovery")) || (fileName.contains("zip")) || (fileName.contains("boot.img"))
                            || (fileName.contains("twrp"))) {
						flashButton.setEnabled(true);
					} else {
						showLongToast(getString(R.string.fileNameInvalidVivid));
						flashButton.setEnabled(false);
					}

					processSelectedFile();
				} else if (flashDevice == 9) {
					if ((fileName.contains("recovery")) || (fileName.contains("zip")) || (fileName.contains("boot.img"))
                            || (fileName.contains("twrp"))) {
						flashButton.setEnabled(true);
					} else {
						showLongToast(getString(R.string.fileNameInvalidVivid));
						flashButton.setEnabled(false);
					}

					processSelectedFile();
				} else if (flashDevice == 10) {
					if (containsIgnoreCase(fileName, "zip") ||
                            (containsIgnoreCase(fileName, "boot") && containsIgnoreCase(fileName, "img")) ||
                            containsIgnoreCase(fileName, "recovery") ||
                            containsIgnoreCase(fileName, "twrp")) {
						flashButton.setEnabled(true);
						processSelectedFile();

					} else {
						showLongToast(getString(R.string.fileNameInvalidGalaxyNexus));
						flashButton.setEnabled(false);
					}

				} else if (flashDevice == 12) {
					if (containsIgnoreCase(fileName, "zip") ||
                            (containsIgnoreCase(fileName, "boot") && containsIgnoreCase(fileName, "img")) ||
                            containsIgnoreCase(fileName, "recovery") ||
                            containsIgnoreCase(fileName, "twrp")) {
						flashButton.setEnabled(true);
						processSelectedFile();

					} else {
						showLongToast(getString(R.string.fileNameInvalidNexus7));
						flashButton.setEnabled(false);
					}

				} else if (flashDevice == 16) {
					if (containsIgnoreCase(fileName, "zip") ||
                            (containsIgnoreCase(fileName, "boot") && containsIgnoreCase(fileName, "img")) ||
                            containsIgnoreCase(fileName, "recovery") ||
                            containsIgnoreCase(fileName, "twrp")) {
						flashButton.setEnabled(true);
						processSelectedFile();

					} else {
						showLongToast(getString(R.string.fileNameInvalidNexus4));
						flashButton.setEnabled(false);
					}

				} else if (flashDevice == 25) {
					if (containsIgnoreCase(fileName, "zip") ||
                            (containsIgnoreCase(fileName, "boot") && containsIgnoreCase(fileName, "img")) ||
                            containsIgnoreCase(fileName, "recovery") ||
                            containsIgnoreCase(fileName, "twrp")) {
						flashButton.setEnabled(true);
						processSelectedFile();

					} else {
						showLongToast(getString(R.string.fileNameInvalidNexus5));
						flashButton.setEnabled(false);
					}

				} else if (flashDevice == 29) {
					if (containsIgnoreCase(fileName, "zip") ||
                            (containsIgnoreCase(fileName, "boot") && containsIgnoreCase(fileName, "img")) ||
                            containsIgnoreCase(fileName, "recovery") ||
                            containsIgnoreCase(fileName, "twrp")) {
						flashButton.setEnabled(true);
						processSelectedFile();

					} else {
						showLongToast(getString(R.string.fileNameInvalidNexus6));
						flashButton.setEnabled(false);
					}

				} else if (flashDevice == 17) {
					if (containsIgnoreCase(fileName, "zip") ||
                            (containsIgnoreCase(fileName, "boot") && containsIgnoreCase(fileName, "img")) ||
                            containsIgnoreCase(fileName, "recovery") ||
                            containsIgnoreCase(fileName, "twrp")) {
						flashButton.setEnabled(true);
						processSelectedFile();

					} else {
						showLongToast(getString(R.string.fileNameInvalidNexus10));
						flashButton.setEnabled(false);
					}

				} else if (flashDevice == 19) {
					if (containsIgnoreCase(fileName, "zip") ||
                            (containsIgnoreCase(fileName, "boot") && containsIgnoreCase(fileName, "img")) ||
                            containsIgnoreCase(fileName, "recovery") ||
                            containsIgnoreCase(fileName, "twrp")) {
						flashButton.setEnabled(true);
						processSelectedFile();

					} else {
						showLongToast(getString(R.string.fileNameInvalidSGS3Sprint));
						flashButton.setEnabled(false);
					}

				} else if (flashDevice == 24) {
					if (containsIgnoreCase(fileName, "zip") ||
                            (containsIgnoreCase(fileName, "boot") && containsIgnoreCase(fileName, "img")) ||
                            containsIgnoreCase(fileName, "recovery") ||
                            containsIgnoreCase(fileName, "twrp")) {
						flashButton.setEnabled(true);
						processSelectedFile();

					} else {
						showLongToast(getString(R.string.fileNameInvalidSGS4Sprint));
						flashButton.setEnabled(false);
					}

				} else if (flashDevice == 11) {
					if ((fileName.contains("recovery")) || (fileName.contains("zip")) || (fileName.contains("boot.img"))
                            || (fileName.contains("twrp"))) {
						flashButton.setEnabled(true);
					} else {
						showLongToast(getString(R.string.fileNameInvalidEVO4GLTE));
						flashButton.setEnabled(false);
					}

					processSelectedFile();
				} else if (flashDevice == 22) {
					if ((fileName.contains("recovery")) || (fileName.contains("zip")) || (fileName.contains("boot.img"))
                            || (fileName.contains("twrp"))) {
						flashButton.setEnabled(true);
					} else {
						showLongToast(getString(R.string.fileNameInvalidSprintHTCOne));
						flashButton.setEnabled(false);
					}

					processSelectedFile();
				} else if (flashDevice == 23) {
					if ((fileName.contains("recovery")) || (fileName.contains("zip")) || (fileName.contains("boot.img"))
                            || (fileName.contains("twrp"))) {
						flashButton.setEnabled(true);
					} else {
						showLongToast(getString(R.string.fileNameInvalidGSMHTCOneM7));
						flashButton.setEnabled(false);
					}

					processSelectedFile();
				} else if (flashDevice == 27) {
					if ((fileName.contains("recovery")) || (fileName.contains("zip")) || (fileName.contains("boot.img"))
                            || (fileName.contains("twrp"))) {
						flashButton.setEnabled(true);
					} else {
						showLongToast(getString(R.string.fileNameInvalidGSMHTCOneM8));
						flashButton.setEnabled(false);
					}

					processSelectedFile();
				} else if (flashDevice == 13) {
					if ((fileName.contains("recovery")) || (fileName.contains("zip"))
                            || (fileName.contains("twrp"))) {
						flashButton.setEnabled(true);
					} else {
						showLongToast(getString(R.string.fileNameInvalidOneX));
						flashButton.setEnabled(false);
					}

					processSelectedFile();
				} else if (flashDevice == 14) {
					if ((fileName.contains("recovery")) || (fileName.contains("zip")) || (fileName.contains("boot.img"))
                            || (fileName.contains("twrp"))) {
						flashButton.setEnabled(true);
					} else {
						showLongToast(getString(R.string.fileNameInvalidOneS));
						flashButton.setEnabled(false);
					}

					processSelectedFile();
				} else if (flashDevice == 15) {
					if ((fileName.contains("recovery")) || (fileName.contains("zip")) || (fileName.contains("boot.img"))
                            || (fileName.contains("twrp"))) {
						flashButton.setEnabled(true);
					} else {
						showLongToast(getString(R.string.fileNameInvalidOneXL));
						flashButton.setEnabled(false);
					}

					processSelectedFile();
				} else if (flashDevice == 18) {
					if ((fileName.contains("recovery")) || (fileName.contains("zip")) || (fileName.contains("boot.img"))
                            || (fileName.contains("twrp"))) {
						flashButton.setEnabled(true);
					} else {
						showLongToast(getString(R.string.fileNameInvalidDNA));
						flashButton.setEnabled(false);
					}

					processSelectedFile();
				} else if (flashDevice == 21) {
					if ((fileName.contains("recovery")) || (fileName.contains("zip")) || (fileName.contains("boot.img"))
                            || (fileName.contains("twrp"))) {
						flashButton.setEnabled(true);
					} else {
						showLongToast(getString(R.string.fileNameInvalidDesireCDMA));
						flashButton.setEnabled(false);
					}

					processSelectedFile();
				} else if (flashDevice == 26) {
					if (containsIgnoreCase(fileName, "zip") ||
                            (containsIgnoreCase(fileName, "boot") && containsIgnoreCase(fileName, "img")) ||
                            containsIgnoreCase(fileName, "recovery") ||
                            containsIgnoreCase(fileName, "twrp")) {
						flashButton.setEnabled(true);
						processSelectedFile();

					} else {
						showLongToast(getString(R.string.fileNameInvalidMotoG));
						flashButton.setEnabled(false);
					}

				} else if (flashDevice == 28) {
					if (containsIgnoreCase(fileName, "zip") ||
                            (containsIgnoreCase(fileName, "boot") && containsIgnoreCase(fileName, "img")) ||
                            containsIgnoreCase(fileName, "recovery") ||
                            containsIgnoreCase(fileName, "twrp")) {
						flashButton.setEnabled(true);
						processSelectedFile();

					} else {
						showLongToast(getString(R.string.fileNameInvalidOnePlusOne));
						flashButton.setEnabled(false);
					}

				}

			}
		}

	}

    /**
     * Checks the size first. A name containing "zip" (case-sensitive) on any code other than 1 and
     * 4 starts ZipIndexTask with filePath. Other names pick a mode in this order: exact zImage for
     * kernel, "logo" on code 1 for boot logo, recovery or twrp for recovery, and boot plus img
     * asks through dialog 12. A name matching none of these changes nothing. An oversized zip on
     * the listed codes gets the ROM dialog 13; everything else gets the plain size dialog 11.
     */
    private void processSelectedFile()
    {
        // Next verify the filesize is not too large before continuing
        if (isFileSizeValid())
        {
            // Lets check we have a zip, and if so inspect it.
            if (fileName.contains("zip") && ((flashDevice != 1) && (flashDevice != 4)))
            {
                // Index the selected zip file in the background.
                zipTask = new ZipIndexTask(this).execute(new String[]{filePath});

            }
            else
            {
                // We have an image to flash if we get here.
                if ("zImage".equalsIgnoreCase(fileName))
                {
                    // now, lets set the selection as the Kernel flash mode
                    flashMode = 1;
                    // flashMode is set before refreshCheckboxes because that method reads it to
                    // choose the stored wipe choices.
                    this.kernelRadio.setChecked(true);
                    refreshCheckboxes();

                }
                else if ((containsIgnoreCase(fileName, "logo")) && (flashDevice==1))
                {
                    // now, lets set the selection as the Boot Logo flash mode
                    flashMode = 2;
                    this.logoRadio.setChecked(true);
                    refreshCheckboxes();

                }
                else if ((containsIgnoreCase(fileName, "recovery")) ||
                        (containsIgnoreCase(fileName, "twrp")))
                {
                    // now, lets set the selection as the Recovery flash mode
                    setupRecoveryFlash();

                    // Resetting to -1 keeps a later buildZipFileLists call out of its
                    // recovery-only branch.
                    zipMode = -1;
                }
                else if (containsIgnoreCase(fileName, "boot") && containsIgnoreCase(fileName, "img"))
                {
                    // There is a boot image, ask whether to flash it
                    showDialog(12);
                }

            }

        }
        else
        {
            // The file size is larger than allowed

        	if (fileName.contains("zip") && ((flashDevice == 7) || (flashDevice == 8) || (flashDevice == 9) || (flashDevice == 11)
					|| (flashDevice == 13) || (flashDevice == 14) || (flashDevice == 15) || (flashDevice == 18) || (flashDevice == 21)
					|| (flashDevice == 22) || (flashDevice == 23) || (flashDevice == 27)))
            {
                // A large zip on these devices may be a ROM; ask the user
                showDialog(13);
            }
            else
            {
                showDialog(11);
            }
        }
    }

    /**
     * This function will check to see if the fileBytes fits under the MAX limit of 40MB which is 41 943 040 bytes
     * @return true when valid
     */
    private boolean isFileSizeValid()
    {
        // 41943040 bytes is 40 × 1024 × 1024. The text after the first 11 characters of fileSize
        // must parse as an int no larger than that.
        boolean fileSizeValid = false;

        try
        {
            // Example: a tail of "41943040" passes and "41943041" fails. A tail that is too short,
            // is not a number, or is beyond the int range is caught and also gives false.
            if (Integer.valueOf(fileSize.substring(11)) <= 41943040)
            {
                fileSizeValid = true;
            }
        }
        catch (IndexOutOfBoundsException ex)
        {
            Log.e("FlashImageGUI", "Integer.valueOf fileSize.substring(11) failed: " + ex);

        }
        catch (NumberFormatException e)
        {
            Log.e("FlashImageGUI", "Integer.valueOf is invalid for int.");
        }

        return fileSizeValid;
    }

    /**
     * Called from the device setup methods, so kernel mode is selected and the flash button is
     * enabled right after detection.
     */
    public final void setupKernelFlash()
    {
        if (debugEnabled)
            Log.d("FlashImageGUI", "setupForKernelFlash() called");
        this.kernelRadio.setChecked(true);
        flashMode = 1;
        refreshCheckboxes();
        flashButton.setEnabled(true);
    }

    /**
     * Flash recovery method.
     *
     */
    public final void setupRecoveryFlash()
    {
        // Same steps as setupKernelFlash but with mode 3, so the recovery wipe preferences load
        // into the boxes.
        this.recoveryRadio.setChecked(true);
        flashMode = 3;
        refreshCheckboxes();
        flashButton.setEnabled(true);
    }

    /**
     * Reload the Checkbox values based upon the flashMode setting
     */
    public static void refreshCheckboxes()
    {
        // Modes 1 and 3 read their stored choices and pass them to setCheckboxes, which writes the
        // same values back. Mode 2 unticks both boxes without touching preferences, and mode 0
        // leaves the boxes as they are.
        if (flashMode == 1)
        {
            setCheckboxes(Preferences.isKfClearDalvik(), Preferences.isKfClearCache());
        }
        else if (flashMode == 3)
        {
            setCheckboxes(Preferences.isRfClearDalvik(), Preferences.isRfClearCache());
        }
        else if (flashMode == 2)
        {
            setCheckboxes(false, false);
        }
    }

    /**
     * Set the Checkbox Dalvik / Cache values to passed parameters
     *
     * @param clearDalvik true will set auto checked
     * @param clearCache true will set auto checked
     */
    public static void setCheckboxes(boolean clearDalvik, boolean clearCache)
    {
        // check to see which FlashType mode is chosen and set values accordingly
        if (flashMode == 1)
        {
            // Kernel Flash Mode
            Preferences.setKfClearDalvik(clearDalvik);
            // In any other mode, such as 2, neither preference is written, but both boxes below
            // are still updated.
            Preferences.setKfClearCache(clearCache);

        }
        else if (flashMode == 3)
        {
            // Recovery Flash Mode
            Preferences.setRfClearDalvik(clearDalvik);
            Preferences.setRfClearCache(clearCache);

        }

        // update GUI
        dalvikCheckBox.setChecked(clearDalvik);
        cacheCheckBox.setChecked(clearCache);
    }

    /**
     * Counts and stores the relevant entries of the given zip file into zipFileEntries.
     *
     * @return the number of relevant entries
     */
    public final int indexZipFile(String zipPath)
    {
        // Two passes over the same ZipFile: the first counts usable entries to size
        // zipFileEntries, and the second stores their names in the same order. Both skip
        // directories and names containing META-INF, DS_Store, placeholder, __MACOSX or
        // system/lib/hw/power.msm8960.so. The two filters must stay identical; if the second pass
        // finds more entries, the ArrayIndexOutOfBoundsException is caught and logged.
        int storedCount = 0;

        // First Determine Number of Entries / Files In the ZIP File
        zipEntryCount = 0;
        // A failure in this pass is logged, and the count keeps whatever value it had reached. For
        // example, an unreadable file gives 0 entries, and validateZipEntries then reports the
        // first required string as missing.
        try
        {
            /** Read the zipFile from the File Location */
            ZipFile zipFile = new ZipFile(new File(zipPath));
            /** Walk around each entry in the Zip File */
            final Enumeration<? extends ZipEntry> entries = zipFile.entries();


            while (entries.hasMoreElements())
            {
                ZipEntry zipEntry = entries.nextElement();


                // Example: for the entries META-INF/MANIFEST.MF, kernel/, kernel/zImage and
                // system/lib/modules/wireless.ko, only the last two are counted, giving 2.
                if ((!zipEntry.getName().contains("META-INF")) && (!zipEntry.getName().contains("DS_Store")) && (!zipEntry.getName().contains("placeholder"))
                        && (!zipEntry.getName().contains("__MACOSX"))
                        && (!zipEntry.getName().contains("system/lib/hw/power.msm8960.so")))
                {
                    if (!zipEntry.isDirectory())
                    {
                        zipEntryCount++;
                        if (debugEnabled)
                            Log.d("FlashImageGUI", "Zip Entry: " + zipEntry.getName() + " counted as indexZipFileCount value: " + zipEntryCount);
                    }

                }
            }
            zipFile.close();
        }
        catch (ZipException e)
        {
            Log.e("FlashImageGUI", "indexZip - zipCount - ZipException: " + e);
        }
        catch (IOException e)
        {
            Log.e("FlashImageGUI", "indexZip - zipCount - IOException: " + e);
        }
        catch (ArrayIndexOutOfBoundsException ex)
        {
            Log.e("FlashImageGUI", "indexZip - zipCount - ArrayIndexOutOfBoundsException: " + ex);
        }
        if (debugEnabled)
            Log.d("FlashImageGUI", "Zip file: " + filePath + " has " + zipEntryCount + " number of files");

        // Lets now create the Zip Entry Index
        zipFileEntries = new String[zipEntryCount];

        // The file is opened again because the first enumeration is already exhausted. The value
        // returned is the first-pass count; storedCount only feeds the debug log.
        try
        {
            /** Read the zipFile from the File Location */
            ZipFile zipFile = new ZipFile(new File(zipPath));
            /** Walk around each entry in the Zip File */
            final Enumeration<? extends ZipEntry> entries = zipFile.entries();


            while (entries.hasMoreElements())
            {
                ZipEntry zipEntry = entries.nextElement();


                if ((!zipEntry.getName().contains("META-INF")) && (!zipEntry.getName().contains("DS_Store")) && (!zipEntry.getName().contains("placeholder"))
                        && (!zipEntry.getName().contains("__MACOSX"))
                        && (!zipEntry.getName().contains("system/lib/hw/power.msm8960.so")))
                {
                    if (!zipEntry.isDirectory())
                    {
                        // store the zip entry name into the zipFileEntries String array
                        zipFileEntries[storedCount] = zipEntry.getName();
                        if (debugEnabled)
                        Log.d("FlashImageGUI", "Zip Entry: " + zipEntry.getName() + " stored in location i: "
                                + storedCount + " with zipFileEntries array value of:  " + zipFileEntries[storedCount]);
                        // increment the zipFile Counter
                        storedCount++;
                    }
                }
            }
            zipFile.close();
        }
        catch (ZipException e)
        {
            Log.e("FlashImageGUI", "indexZip - zipFileEntries - IOException: " + e);
        }
        catch (IOException e)
        {
            Log.e("FlashImageGUI", "indexZip - zipFileEntries - IOException: " + e);
        }
        catch (ArrayIndexOutOfBoundsException ex)
        {
            Log.e("FlashImageGUI", "indexZip - zipFileEntries - ArrayIndexOutOfBoundsException: " + ex);
        }
        if (debugEnabled)
            Log.d("FlashImageGUI", "Zip file: " + filePath + " has been stored into string array zipFileEntries with " + storedCount + " entries!");
        // Returns the first-pass count. If the second pass stopped early, the trailing slots of
        // zipFileEntries stay null.
        return zipEntryCount;
    }

    /**
     * Checks that every required content is part of some zip entry.
     * The first missing content is stored in invalidZipEntry.
     */
    public final boolean validateZipEntries(String[] validateContent)
    {
        // Every required string is compared with every entry, so the work is the product of both
        // lengths. zipFileEntries must already be filled by indexZipFile. An empty requirement
        // list counts as valid.
        boolean[] contentFound = new boolean[validateContent.length];

        for (int i=0; i<validateContent.length; i++)
        {
            if (debugEnabled)
                Log.d("FlashImageGUI", "1. Integer i: " + i);

            for (int j=0; j<zipFileEntries.length; j++)
            {
                if (debugEnabled)
                    Log.d("FlashImageGUI", "2. Integer j: " + j);

                if (debugEnabled)
                	Log.d("FlashImageGUI", "3. Validate does validateContents: " + validateContent[i] + " = zipFileEntries[j]: " + zipFileEntries[j] + " ?");
                // Entries containing "boot.img-dtb" never satisfy a requirement, so a zip whose
                // only image is boot.img-dtb fails a ".img" requirement. With requiredKernelSet9
                // and the entries kernel/zImage and system/lib/modules/bcmdhd.ko, both flags
                // become true.
                if ((zipFileEntries[j].contains(validateContent[i])) && (!zipFileEntries[j].contains("boot.img-dtb")))
                {
                    contentFound[i] = true;
                    if (debugEnabled)
                            Log.d("FlashImageGUI", "zipFileEntry" + j + ": " + zipFileEntries[j] + " matches validateContent" + i + ": " + validateContent[i]);
                }
            }
        }

        // Now lets analyze all the flags to see if every required content was found
        for (int k=0; k<contentFound.length; k++)
        {
            if (debugEnabled)
            	Log.d("FlashImageGUI", "boolean results " + k + " = " + contentFound[k]);
            // Flags are checked in requirement order, so only the first missing string is reported
            // even when several are missing. For example, without any bcm module, invalidZipEntry
            // becomes "system/lib/modules/bcm".
            if (!contentFound[k])
            {
                if (debugEnabled)
                    Log.d("FlashImageGUI", "result k is false at location: " + k);

                invalidZipEntry = validateContent[k];
                // result was false
                zipContentsValid = false;
                return zipContentsValid;
            }
        }

        zipContentsValid = true;
        return zipContentsValid;
    }

    /**
     * Builds the lists of zip entries to extract, the system files and the modules.
     */
    public final void buildZipFileLists()
    {
        /** zipFileEntriesArray counter */
        int zipEntryContent = 0;

        // m indexes validZipFilesToExtract, n indexes modulesArray and o
        // indexes systemZipFiles. Each array is sized by a counting loop and then filled by a loop
        // with the same tests. A condition changed in one loop must be changed in the other, or
        // the fill throws ArrayIndexOutOfBoundsException, which this method does not catch.
        int m = 0;
        int n = 0;
        int o = 0;

        // Are we in recovery mode?
        if (zipMode==2)
        {
            // Yes we are, lets extract just the recovery only files.
            for (int i=0; i<zipFileEntries.length; i++)
            {
                // Recovery mode keeps every entry whose name contains "recovery", for example
                // recovery.img. modulesArray and systemZipFiles keep whatever an earlier call left
                // in them.
                if ((zipFileEntries[i].contains("recovery")))
                {
                    // increment the counter
                	zipEntryContent = zipEntryContent+1;
                    if (debugEnabled)
                        Log.d("FlashImageGUI", "zipFileEntries at location i: " + i + " contains: " + zipFileEntries[i] + " and has been incremented to counter value: " + zipEntryContent);
                }
            }

            // Sized from the count above. The fill loop below applies the same test, so m ends at
            // exactly this length.
            validZipFilesToExtract = new String[zipEntryContent];
            
            // Loop through the zipFileEntries string array
            for (int i=0; i<zipFileEntries.length; i++)
            {
                if ((zipFileEntries[i].contains("recovery")))
                {
                    validZipFilesToExtract[m] = zipFileEntries[i];
                    if (debugEnabled)
                            Log.d("FlashImageGUI", "zipFileEntries at location i: " + i + " contains: " + zipFileEntries[i] + " and has been stored into m: " + m + " of validZipFilesToExtract with value of: " + validZipFilesToExtract[m]);
                    m++;
                }
            }

        }
        else
        {
            // count the module entries
            for (int i = 0; i < zipFileEntries.length; i++)
            {
                // modulesArray is sized by every entry containing "module". In the full path it is
                // filled only from entries that also contain "system", and in shooter mode only
                // from the device folder, so its trailing slots can stay null.
                if ((zipFileEntries[i].contains("module")))
                {
                    // increment the counter
                	zipEntryContent = zipEntryContent+1;
                }
            }

            modulesArray = new String[zipEntryContent];

            // Outside system-only mode, systemZipFiles holds every entry containing "system".
            if (!systemOnlyMode)
            {
            	int systemCount = 0;

                // Loop through the zipFileEntries string array
                for (int i = 0; i < zipFileEntries.length; i++)
                {
                    if ((zipFileEntries[i].contains("system")))
                    {
                        // increment the counter
                    	systemCount = systemCount+1;
                    }
                }

                systemZipFiles = new String[systemCount];

            } else {
                // Shooter devices keep their modules in device specific folders
                if (shooterDeviceMode) {

                	// Shooter mode recounts using only the module folder that matches
                	// deviceCodename; knownInitRcFiles[10] is init.shooter.rc and [11] is
                	// init.shooteru.rc. Any other codename counts 0. A shooteru/ path does not
                	// contain "shooter/system", so the two folders never mix.
                	zipEntryContent = 0;

                    // Loop through the zipFileEntries string array
                    for (int i = 0; i < zipFileEntries.length; i++)
                    {
                        // The codename comparison ignores case, like the one in setupEvo3dDevice.
                        if (knownInitRcFiles[10].equalsIgnoreCase(deviceCodename)) {
                            if ((zipFileEntries[i].contains("shooter/system/lib/modules")))
                            {
                                // increment the counter
                            	zipEntryContent = zipEntryContent+1;
                            }
                        } else if (knownInitRcFiles[11].equalsIgnoreCase(deviceCodename)) {
                            if ((zipFileEntries[i].contains("shooteru/system/lib/modules")))
                            {
                                // increment the counter
                                zipEntryContent = zipEntryContent+1;
                            }

                        }

                    }

                    if (debugEnabled)
                    Log.d("FlashImageGUI", "**SYSTEMZIPFILES COUNTER - IJ: " + zipEntryContent);

                }

                // Without shooter mode, zipEntryContent still holds the module count from above.
                // That matches the fill loop, which stores every module entry into systemZipFiles.
                systemZipFiles = new String[zipEntryContent];
            }

        	// Reset before counting the entries to extract.
        	zipEntryContent = 0;

            // count the entries to extract
            for (int i = 0; i < zipFileEntries.length; i++)
            {
                if (!systemOnlyMode)
                {
                    // A single entry can be counted up to three times, once each for "system",
                    // "zImage" and ".img", and the fill loop stores it the same number of times.
                    // Example: system/boot.img counts twice and appears twice in
                    // validZipFilesToExtract, while kernel/zImage counts once.
                    if ((zipFileEntries[i].contains("system")))
                    {
                        // increment the counter
                    	zipEntryContent = zipEntryContent+1;
                        if (debugEnabled)
                        Log.d("FlashImageGUI", "zipFileEntries at location i: " + i + " contains: " + zipFileEntries[i] + " and has been incremented to counter value: " + zipEntryContent);

                    }

                    if ((zipFileEntries[i].contains("zImage")))
                    {
                        // increment the counter
                    	zipEntryContent = zipEntryContent+1;
                        if (debugEnabled)
                        Log.d("FlashImageGUI", "zipFileEntries at location i: " + i + " contains: " + zipFileEntries[i] + " and has been incremented to counter value: " + zipEntryContent);

                    }

                    if ((zipFileEntries[i].contains(".img"))) {
                        // increment the counter
                    	zipEntryContent = zipEntryContent+1;
                        if (debugEnabled)
                        Log.d("FlashImageGUI", "zipFileEntries at location i: " + i + " contains: " + zipFileEntries[i] + " and has been incremented to counter value: " + zipEntryContent);

                    }

                } else {
                    // systemOnlyMode is selected therefore zImage not needed
                    if (!shooterDeviceMode) {

                        // System-only mode without shooter takes module entries and any name
                        // containing "boot.img". Both boot.img and shooter/boot.img therefore
                        // count.
                        if ((zipFileEntries[i].contains("module")))
                        {
                            // increment the counter
                        	zipEntryContent = zipEntryContent+1;
                            if (debugEnabled)
                            Log.d("FlashImageGUI", "zipFileEntries at location i: " + i + " contains: " + zipFileEntries[i] + " and has been incremented to counter value: " + zipEntryContent);

                        }

                        if ((zipFileEntries[i].contains("boot.img")))
                        {
                            // increment the counter
                        	zipEntryContent = zipEntryContent+1;
                            if (debugEnabled)
                            Log.d("FlashImageGUI", "zipFileEntries at location i: " + i + " contains: " + zipFileEntries[i] + " and has been incremented to counter value: " + zipEntryContent);

                        }

                    } else {
                        // Shooter mode takes modules and boot.img only from the folder for this
                        // device's codename. Entries in the other folder are ignored.
                        if (knownInitRcFiles[10].equalsIgnoreCase(deviceCodename)) {
                            if ((zipFileEntries[i].contains("shooter/system/lib/modules")))
                            {
                                // increment the counter
                            	zipEntryContent = zipEntryContent+1;
                                if (debugEnabled)
                                Log.d("FlashImageGUI", "zipFileEntries at location i: " + i + " contains: " + zipFileEntries[i] + " and has been incremented to counter value: " + zipEntryContent);

                            }

                            if ((zipFileEntries[i].contains("shooter/boot.img")))
                            {
                                // increment the counter
                            	zipEntryContent = zipEntryContent+1;
                                if (debugEnabled)
                                Log.d("FlashImageGUI", "zipFileEntries at location i: " + i + " contains: " + zipFileEntries[i] + " and has been incremented to counter value: " + zipEntryContent);

                            }

                        } else if (knownInitRcFiles[11].equalsIgnoreCase(deviceCodename)) {
                            if ((zipFileEntries[i].contains("shooteru/system/lib/modules")))
                            {
                                // increment the counter
                            	zipEntryContent = zipEntryContent+1;
                                if (debugEnabled)
                                Log.d("FlashImageGUI", "zipFileEntries at location i: " + i + " contains: " + zipFileEntries[i] + " and has been incremented to counter value: " + zipEntryContent);

                            }

                            if ((zipFileEntries[i].contains("shooteru/boot.img")))
                            {
                                // increment the counter
                            	zipEntryContent = zipEntryContent+1;
                                if (debugEnabled)
                                Log.d("FlashImageGUI", "zipFileEntries at location i: " + i + " contains: " + zipFileEntries[i] + " and has been incremented to counter value: " + zipEntryContent);

                            }

                        }

                    }

                }

            }

            // Sized from the count pass. Every store below must match one of the increments above.
            validZipFilesToExtract = new String[zipEntryContent];

            // store the entries to extract, the system files and the modules
            for (int i = 0; i < zipFileEntries.length; i++)
            {
                if (!systemOnlyMode)
                {
                    // In the fill pass, each test mirrors a counting test above in the same order.
                    // m and o therefore end at their array lengths, and n may stop short as noted
                    // for modulesArray.
                    if ((zipFileEntries[i].contains("system")))
                    {
                        validZipFilesToExtract[m] = zipFileEntries[i];
                        systemZipFiles[o] = zipFileEntries[i];
                        if (debugEnabled)
                        Log.d("FlashImageGUI", "zipFileEntries at location i: " + i + " contains: " + zipFileEntries[i] + " and has been stored into o: " + o + " of systemZipFiles with value of: " + systemZipFiles[o]);
                        o++;

                        // In this mode, only entries containing both "system" and "module" are
                        // placed in modulesArray.
                        if ((zipFileEntries[i].contains("module")))
                        {
                            modulesArray[n] = zipFileEntries[i];
                            if (debugEnabled)
                            Log.d("FlashImageGUI", "zipFileEntries at location i: " + i + " contains: " + zipFileEntries[i] + " and has been stored into n: " + n + " of modulesArray with value of: " + modulesArray[n]);
                            n++;

                        }

                        if (debugEnabled)
                        Log.d("FlashImageGUI", "zipFileEntries at location i: " + i + " contains: " + zipFileEntries[i] + " and has been stored into m: " + m + " of validZipFilesToExtract with value of: " + validZipFilesToExtract[m]);
                        m++;

                    }
                    // Fetch the kernel zImage
                    if ((zipFileEntries[i].contains("zImage")))
                    {
                        validZipFilesToExtract[m] = zipFileEntries[i];
                        if (debugEnabled)
                        Log.d("FlashImageGUI", "zipFileEntries at location i: " + i + " contains: " + zipFileEntries[i] + " and has been stored into m: " + m + " of validZipFilesToExtract with value of: " + validZipFilesToExtract[m]);
                        m++;
                    }
                    if ((zipFileEntries[i].contains(".img"))) {
                        validZipFilesToExtract[m] = zipFileEntries[i];
                        if (debugEnabled)
                        Log.d("FlashImageGUI", "zipFileEntries at location i: " + i + " contains: " + zipFileEntries[i] + " and has been stored into m: " + m + " of validZipFilesToExtract with value of: " + validZipFilesToExtract[m]);
                        m++;
                    }

                } else {
                    //systemOnlyMode is selected therefore zImage not needed
                    if (!shooterDeviceMode) {
                        if ((zipFileEntries[i].contains("module")))
                        {
                            validZipFilesToExtract[m] = zipFileEntries[i];
                            systemZipFiles[o] = zipFileEntries[i];
                            if (debugEnabled)
                            Log.d("FlashImageGUI", "zipFileEntries at location i: " + i + " contains: " + zipFileEntries[i] + " and has been stored into o: " + o + " of systemZipFiles with value of: " + systemZipFiles[o]);
                            o++;

                            if ((zipFileEntries[i].contains("module")))
                            {
                                modulesArray[n] = zipFileEntries[i];
                                if (debugEnabled)
                                Log.d("FlashImageGUI", "zipFileEntries at location i: " + i + " contains: " + zipFileEntries[i] + " and has been stored into n: " + n + " of modulesArray with value of: " + modulesArray[n]);
                                n++;

                            }
                            if (debugEnabled)
                            Log.d("FlashImageGUI", "zipFileEntries at location i: " + i + " contains: " + zipFileEntries[i] + " and has been stored into m: " + m + " of validZipFilesToExtract with value of: " + validZipFilesToExtract[m]);
                            m++;

                        }

                        if ((zipFileEntries[i].contains("boot.img")))
                        {
                            validZipFilesToExtract[m] = zipFileEntries[i];
                            if (debugEnabled)
                            Log.d("FlashImageGUI", "zipFileEntries at location i: " + i + " contains: " + zipFileEntries[i] + " and has been stored into m: " + m + " of validZipFilesToExtract with value of: " + validZipFilesToExtract[m]);
                            m++;
                        }

                    } else {
                            if (knownInitRcFiles[10].equalsIgnoreCase(deviceCodename)) {
                                if ((zipFileEntries[i].contains("shooter/system/lib/modules")))
                                {
                                    validZipFilesToExtract[m] = zipFileEntries[i];
                                    systemZipFiles[o] = zipFileEntries[i];
                                    if (debugEnabled)
                                    Log.d("FlashImageGUI", "zipFileEntries at location i: " + i + " contains: " + zipFileEntries[i] + " and has been stored into o: " + o + " of systemZipFiles with value of: " + systemZipFiles[o]);
                                    o++;

                                    if ((zipFileEntries[i].contains("shooter/system/lib/modules")))
                                    {
                                        modulesArray[n] = zipFileEntries[i];
                                        if (debugEnabled)
                                        Log.d("FlashImageGUI", "zipFileEntries at location i: " + i + " contains: " + zipFileEntries[i] + " and has been stored into n: " + n + " of modulesArray with value of: " + modulesArray[n]);
                                        n++;

                                    }
                                    if (debugEnabled)
                                    Log.d("FlashImageGUI", "zipFileEntries at location i: " + i + " contains: " + zipFileEntries[i] + " and has been stored into m: " + m + " of validZipFilesToExtract with value of: " + validZipFilesToExtract[m]);
                                    m++;

                                }

                                if ((zipFileEntries[i].contains("shooter/boot.img")))
                                {
                                    validZipFilesToExtract[m] = zipFileEntries[i];
                                    if (debugEnabled)
                                    Log.d("FlashImageGUI", "zipFileEntries at location i: " + i + " contains: " + zipFileEntries[i] + " and has been stored into m: " + m + " of validZipFilesToExtract with value of: " + validZipFilesToExtract[m]);
                                    m++;
                                }

                            } else if (knownInitRcFiles[11].equalsIgnoreCase(deviceCodename)) {
                                if ((zipFileEntries[i].contains("shooteru/system/lib/modules")))
                                {
                                    validZipFilesToExtract[m] = zipFileEntries[i];
                                    systemZipFiles[o] = zipFileEntries[i];
                                    if (debugEnabled)
                                    Log.d("FlashImageGUI", "zipFileEntries at location i: " + i + " contains: " + zipFileEntries[i] + " and has been stored into o: " + o + " of systemZipFiles with value of: " + systemZipFiles[o]);
                                    o++;

                                    if ((zipFileEntries[i].contains("shooteru/system/lib/modules")))
                                    {
                                        modulesArray[n] = zipFileEntries[i];
                                        if (debugEnabled)
                                        Log.d("FlashImageGUI", "zipFileEntries at location i: " + i + " contains: " + zipFileEntries[i] + " and has been stored into n: " + n + " of modulesArray with value of: " + modulesArray[n]);
                                        n++;

                                    }
                                    if (debugEnabled)
                                    Log.d("FlashImageGUI", "zipFileEntries at location i: " + i + " contains: " + zipFileEntries[i] + " and has been stored into m: " + m + " of validZipFilesToExtract with value of: " + validZipFilesToExtract[m]);
                                    m++;

                                }

                                if ((zipFileEntries[i].contains("shooteru/boot.img")))
                                {
                                    validZipFilesToExtract[m] = zipFileEntries[i];
                                    if (debugEnabled)
                                    Log.d("FlashImageGUI", "zipFileEntries at location i: " + i + " contains: " + zipFileEntries[i] + " and has been stored into m: " + m + " of validZipFilesToExtract with value of: " + validZipFilesToExtract[m]);
                                    m++;
                                }

                            }

                    }

                }

            }
        }


    }

    /**
     * extractZipEntries - Extracts the listed entries of the zip file to the specified zipDestPath.
     *
     * @param zipFileLocation the zip file to extract contents from.
     * @param zipDestPath the destination location where the entries will be unpacked.
     * @param zipArray the entry names to extract
     */
    public final void extractZipEntries(String zipFileLocation, String zipDestPath, String[] zipArray)
    {
        // Reads the archive once as a stream. Each file entry, except META-INF, DS_Store and
        // placeholder names, is looked up in zipArray by exact name. A match is written to
        // zipDestPath plus the entry name, so zipDestPath needs a trailing separator, as in
        // homeDir + "/zip/". Entries not in zipArray are never written.
        try
        {
            FileInputStream fileStream = new FileInputStream(zipFileLocation);
            BufferedInputStream bis = new BufferedInputStream(fileStream);
            ZipInputStream zis = new ZipInputStream(bis);

            ZipEntry zipEntry;

            // Read the zip entries till end of contents
            while ((zipEntry = zis.getNextEntry()) != null)
            {
                if (!zipEntry.isDirectory() && (!zipEntry.getName().contains("META-INF")) && (!zipEntry.getName().contains("DS_Store"))
                        && (!zipEntry.getName().contains("placeholder")))
                {
                    String zipEntryName = zipEntry.getName();
                    for (int i = 0; i < zipArray.length; i++)
                    {
                        if (debugEnabled)
                            Log.d("FlashImageGUI", "Comparing i: " + i + " validFiles: " + zipArray[i] + " to zipEntryName: " + zipEntryName);
                        // Exact, case-sensitive comparison. Names collected by indexZipFile from
                        // the same archive match as-is.
                        if (zipArray[i].equals(zipEntryName))
                        {
                            File entryFile = new File(zipDestPath + zipEntryName);
                            // An entry whose canonical path falls outside zipDestPath, such as
                            // ../x, is logged and skipped. continue moves on to the next zipArray
                            // name.
                            if (!isWithinDirectory(zipDestPath, entryFile))
                            {
                                Log.e("FlashImageGUI", "Skipping zip entry outside of destination: " + zipEntryName);
                                continue;
                            }
                            File parentDir = entryFile.getParentFile();
                            // Missing parent folders are created. If that fails, the
                            // IllegalStateException propagates out of this method, because only
                            // FileNotFoundException and IOException are caught.
                            if (!parentDir.exists())
                            {
                                if (!parentDir.mkdirs())
                                {
                                     throw new IllegalStateException("Couldn't create dir: " + parentDir);
                                }
                            }
                            // An existing file is deleted first, so the new content fully replaces
                            // it instead of overwriting only part of it.
                            if (entryFile.exists())
                            {
                                Log.v("FlashImageGUI", "File already exists. Deleting: " + zipDestPath + zipEntryName);
                                entryFile.delete();
                            }

                            // if its a directory, create it
                            if (zipEntry.isDirectory())
                            {
                                entryFile.mkdirs();
                            }
                            else if (!entryFile.isDirectory())
                            {
                                entryFile.getParentFile().mkdirs();

                                if (debugEnabled)
                                    Log.v("FlashImageGUI", "Extracting current zipEntry.getName " + zipEntryName);

                                // A 4096-byte copy buffer. zis.read returns -1 at the end of the
                                // current entry, not at the end of the whole archive.
                                byte[] buffer = new byte[4096];
                                int length;

                                FileOutputStream fos = new FileOutputStream(entryFile);
                                BufferedOutputStream dest = new BufferedOutputStream(fos, 4096);

                                while ((length = zis.read(buffer, 0, buffer.length)) != -1)
                                {
                                    dest.write(buffer, 0, length);
                                }
                                // write the current buffer
                                dest.flush();
                                // and close the destination stream.
                                dest.close();

                            }

                        }
                    }
                }
            }
            // Close the ZipInputStream after finished operations in Archive
            zis.close();
        }
        catch (FileNotFoundException e)
        {
            Log.e("LOG_TAG", "File Not Found Exception: " + e);
        }
        catch (IOException e)
        {
            Log.e("LOG_TAG", "IO Exception: " + e);
        }
    }

    /** Returns true when entryFile resolves to a location below destPath. */
    private static boolean isWithinDirectory(String destPath, File entryFile) throws IOException
    {
        // Canonical paths resolve .. and symbolic links, so "../x" under /d/zip/ becomes /d/x and
        // fails the prefix test. An empty destPath stands for the current directory.
        String base = new File(destPath.length() == 0 ? "." : destPath).getCanonicalPath();
        String target = entryFile.getCanonicalPath();
        // A separator is appended when destPath ends with "/", so a base of /d/zip/ rejects a
        // sibling path such as /d/zipx/a, which a bare /d/zip prefix would accept.
        if ((destPath.length() == 0 || destPath.endsWith("/")) && !base.endsWith(File.separator))
        {
            base = base + File.separator;
        }
        return target.startsWith(base);
    }

	/**
	 * Create the menu when user hits the menu button
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu items come from R.menu.menu. The super call's result decides whether the menu
		// is shown.
		getMenuInflater().inflate(R.menu.menu, menu);

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Handles the menu selections and reports them to analytics.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		// Each item sends an event whose action is "menu" plus the item's label, then acts on it.
		// Every path dispatches again after the switch.
		switch (menuItem.getItemId()) {
		case R.id.menuSettings:

			tracker.send(MapBuilder.createEvent(menuItemSelectedKey, "menu"
					+ getString(R.string.menuSettings), "null", 0L).build());

			// Opens the Preferences activity. On return, onResume reloads the checkboxes from
			// preferences and onRestart checks for a theme change.
			Intent preferencesActivity = new Intent(this, Preferences.class);

			startActivity(preferencesActivity);

			break;

		case R.id.menuSupportedDevices:
			tracker.send(MapBuilder.createEvent(menuItemSelectedKey, "menu"
					+ getString(R.string.menuSupportedDevices), "null", 0L).build());

			showDialog(15);

			break;

		case R.id.menuAbout:
			tracker.send(MapBuilder.createEvent(menuItemSelectedKey, "menu"
					+ getString(R.string.menuAbout), "null", 0L).build());

			showDialog(1);

			break;
		case R.id.menuDisclaimer:
			tracker.send(MapBuilder.createEvent(menuItemSelectedKey, "menu"
					+ getString(R.string.menuDisclaimer), "null", 0L).build());

			showDialog(0);

			break;

		case R.id.menuExit:

			tracker.send(MapBuilder.createEvent(menuItemSelectedKey, "menu"
					+ getString(R.string.menuExit), "null", 0L).build());
			GAServiceManager.getInstance().dispatchLocal();

			// The exit event was dispatched just before this call, so it is not left waiting in
			// the queue.
			finish();

			break;

		default:
			break;
		}
		GAServiceManager.getInstance().dispatchLocal();
		return super.onOptionsItemSelected(menuItem); // must return
	}

	/**
	 * Called every time a dialog is shown so the message contains the latest
	 * file location, file size and other details.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Android calls this before every showing of a managed dialog, after onCreateDialog has
		// built it once. Messages filled here therefore follow the current fields. Ids without a
		// case keep the message they were created with.
		AlertDialog alertDialog;

		// Handle the dialog type by id existence
		switch (id) {

		// filePath and rebootTarget fill the two placeholders of the confirm message.
		case 2:

			// prepare the alert box
			alertDialog = (AlertDialog) dialog;

			// set the message to display with current variable state
			alertDialog
					.setMessage(getString(R.string.confirmFlashMessage, filePath,
							rebootTarget));

			break;

		case 3:

			// prepare the alert box
			alertDialog = (AlertDialog) dialog;

			//set the message to display with current variable state
			try
			{
				// The size text is everything after the first 11 characters of fileSize. If that
				// throws, the size is shown as empty.
				alertDialog.setMessage(getString(R.string.confirmFlashBootLogoMessage, fileSize.substring(11), filePath));
			}
			catch(Exception ex)
			{
				// fileSize.substring(11) may fail
				alertDialog.setMessage(getString(R.string.confirmFlashBootLogoMessage, "", filePath));
			}

			break;

		// Names the file and the first missing required string that validateZipEntries stored in
		// invalidZipEntry.
		case 7:

			// prepare the alert box
			alertDialog = (AlertDialog) dialog;

			//set the message to display
			alertDialog.setMessage(getString(R.string.warnInvalidZip, filePath, invalidZipEntry));
			if (debugEnabled) {
				Log.d("FlashImageGUI", "flashDevice = " + flashDevice);
			}
			break;

		// Shows flashErrorMessage as showFlashResult last set it.
		case 10:

			// prepare the alert box
			alertDialog = (AlertDialog) dialog;

			//set the message to display
			alertDialog.setMessage(getString(R.string.DialogMessageFlashError, flashErrorMessage));
			if (debugEnabled) {
				Log.d("FlashImageGUI", "flashDevice = " + flashDevice);
				Log.d("FlashImageGUI", "Flash Error Dialog: " + flashErrorMessage);
			}
			break;

		case 11:

			// prepare the alert box
			alertDialog = (AlertDialog) dialog;

			//set the message to display
			try
			{
				// Example: a tail of "52428800" bytes is formatted as "52.4 MB". Any failure while
				// cutting or parsing shows "unavailable size" instead.
				alertDialog.setMessage(getString(R.string.DialogMessageFileSizeTooLarge, fileName, formatFileSize(Long.valueOf(fileSize.substring(11)))));
				if (debugEnabled)
				Log.d("FlashImageGUI", "File Size Too Large Dialog: " + getString(R.string.DialogMessageFileSizeTooLarge, fileName, fileSize.substring(11)));
			}
			catch(Exception ex)
			{
				// fileSize.substring(11) may fail
				alertDialog.setMessage(getString(R.string.DialogMessageFileSizeTooLarge, fileName, "unavailable size"));
				if (debugEnabled)
				Log.d("FlashImageGUI", "File Size Too Large Dialog: " + getString(R.string.DialogMessageFileSizeTooLarge, fileName, ""));
			}
			break;


		case 12:

			// prepare the alert box
			alertDialog = (AlertDialog) dialog;

			//set the message to display
			if ((flashDevice == 10) || (flashDevice == 12) ||
                    (flashDevice == 16) || (flashDevice == 25) || (flashDevice == 17) ||
                    (flashDevice == 28) || (flashDevice == 29)) {
				// Codes 10, 12, 16, 17, 25, 28 and 29 get the Allowed variant of the boot image
				// message. Every other code gets the plain one.
				alertDialog.setMessage(getString(R.string.DialogMessageFlashOnlyBootImgAllowed, fileName));
			}  else {
				alertDialog.setMessage(getString(R.string.DialogMessageFlashOnlyBootImg, fileName));
			}
			if (debugEnabled)
			Log.d("FlashImageGUI", "Flashing Only BootImg: " + getString(R.string.DialogMessageFlashOnlyBootImg, fileName));
			break;

		case 13:

			// prepare the alert box
			alertDialog = (AlertDialog) dialog;

			/** Alert the user if the zip file selected is larger than allowed*/
			try {
				// The ROM message takes fileName twice, around the formatted size.
				alertDialog.setMessage(getString(R.string.DialogMessageFileSizeTooLargeROM, fileName,
						formatFileSize(Long.valueOf(fileSize.substring(11))), fileName));
				if (debugEnabled) {
					Log.d("FlashImageGUI", "File Size Too Large for ROM Dialog: " + getString(R.string.DialogMessageFileSizeTooLargeROM,
							fileName, fileSize.substring(11), fileName));
				}
			} catch (Exception ex) {
				// fileSize.substring(11) may fail
				alertDialog.setMessage(getString(R.string.DialogMessageFileSizeTooLargeROM, fileName, "unavailable size", fileName));
				if (debugEnabled) {
					Log.d("FlashImageGUI", "File Size Too Large for ROM Dialog: " + getString(R.string.DialogMessageFileSizeTooLargeROM, fileName, "", fileName));
				}
			}
			break;

		// Names the ROM file that contains more than one boot image.
		case 14:

			// prepare the alert box
			alertDialog = (AlertDialog) dialog;

			/** Alert the user if the selected ROM contains multiple boot images*/
			alertDialog.setMessage(getString(R.string.DialogMessageROMMultipleBootImgs, fileName));
			if (debugEnabled) {
				Log.d("FlashImageGUI", "File Size Too Large for ROM Dialog: " + getString(R.string.DialogMessageROMMultipleBootImgs,
						fileName));
			}
			break;

		default:
			break;

		}
	}



	/**
	 * The actual dialogs specified to be potentially displayed as a result of
	 * what the user has done.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		// Called only once per id by showDialog. The result is cached, and later showings go
		// through onPrepareDialog alone. Messages start with empty placeholders that
		// onPrepareDialog fills in. Unknown ids return null, and showDialog then throws
		// IllegalArgumentException, which showFlashResult catches.
		AlertDialog.Builder builder;
		AlertDialog alertDialog;

		switch (id) {

		case 5:

			// confirm the NandUnlock Operation with a Dialog.
			builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.confirmNandUnlockMessage)
					.setCancelable(false)
					.setTitle(R.string.menuConfirmNandUnlock)
					.setPositiveButton(R.string.confirmYes, new EnableOptionListener(this))
					.setNegativeButton(R.string.confirmNo, new DisableOptionExitListener(this));
			alertDialog = builder.create();

			break;
		case 6:

			builder = new AlertDialog.Builder(this);

			// The no-root dialog cannot be cancelled. It offers two link buttons and an exit, so
			// the user has to pick one of the three.
			builder.setMessage(R.string.noRootMessage)
					.setCancelable(false)
					.setTitle(R.string.menuNoRoot)
					.setPositiveButton(R.string.allAboutRoot, new AllAboutRootLinkListener(this))
					.setNeutralButton(R.string.rootCheckPro, new RootCheckProLinkListener(this))
					.setNegativeButton(R.string.confirmExit, new ExitListener(this));
			alertDialog = builder.create();

			break;

		case 7:

			// Warn that the selected zip is missing required files
			alertDialog = new AlertDialog.Builder(this)
					.setMessage(getString(R.string.warnInvalidZip, "", ""))
					.setCancelable(false)
					.setTitle(R.string.menuInvalidZip)
					.setPositiveButton(R.string.btnLabelOkay, new NoOpListener(this))
			.create();
			break;

		case 1:
			// do not permit the dialog to be canceled
			builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.versionInfo, currentAppVersion)
                    + System.getProperty("line.separator")
                    + getString(R.string.aboutMsg))
					.setCancelable(false)
					.setTitle(R.string.menuAbout)
					.setPositiveButton(R.string.btnLabelOkay, new NoOpDialogListener(this));
			alertDialog = builder.create();

			break;

		case 10:

			// Display if a Flash Error Occurs
			alertDialog = new AlertDialog.Builder(this)
					.setMessage(getString(R.string.DialogMessageFlashError, ""))
					.setCancelable(false)
					.setTitle(R.string.DialogTitleFlashError)
					.setPositiveButton(R.string.btnLabelOkay, new EmptyListener(this))
			.create();
			break;

		// OK goes to ChooseFileListener. The name and formatted size are filled in later by
		// onPrepareDialog.
		case 11:

			// Display if the selected file is too large
			alertDialog = new AlertDialog.Builder(this)
					.setMessage(getString(R.string.DialogMessageFileSizeTooLarge, "", ""))
					.setCancelable(false)
					.setTitle(R.string.DialogTitleFileSizeTooLarge)
					.setPositiveButton(R.string.btnLabelOkay, new ChooseFileListener(this))
			.create();
			break;

		case 12:

			// Flash Only Boot Image
			alertDialog = new AlertDialog.Builder(this)
					.setMessage(getString(R.string.DialogMessageFlashOnlyBootImg, "", ""))
					.setCancelable(false)
					.setTitle(R.string.DialogTitleFlashOnlyBootImg)
					.setPositiveButton(R.string.confirmYes, new FlashOnlyBootImgListener(this))
					.setNegativeButton(R.string.confirmNo, new ChooseFileNoRefreshListener(this))
			.create();
			break;

		// Yes goes to SystemOnlyConfirmListener and no goes to DismissListener. The size text
		// comes from onPrepareDialog.
		case 13:

			// Display if the selected zip is too large
			alertDialog = new AlertDialog.Builder(this)
					.setMessage(getString(R.string.DialogMessageFileSizeTooLargeROM, "", "", ""))
					.setCancelable(false)
					.setTitle(R.string.DialogTitleFileSizeTooLarge)
					.setPositiveButton(R.string.confirmYes, new SystemOnlyConfirmListener(this))
					.setNegativeButton(R.string.confirmNo, new DismissListener(this))
			.create();
			break;

		case 14:

			// Display if a ROM has multiple bootimg files
			alertDialog = new AlertDialog.Builder(this)
					.setMessage(getString(R.string.DialogMessageROMMultipleBootImgs, ""))
					.setCancelable(false)
					.setTitle(R.string.DialogTitleROMMultipleBootImgs)
					.setPositiveButton(R.string.confirmYes, new ModuleOnlyConfirmListener(this))
					.setNegativeButton(R.string.confirmNo, new AnalyticsConfirmListener(this))
			.create();
			break;

		case 16:

			// Ask the user if they would like to request support or ignore the message
			builder = new AlertDialog.Builder(this);

			builder.setMessage(getString(R.string.unsupportedDeviceRequestMessage))
					.setCancelable(false)
					.setTitle(R.string.dialogTitleUnsupportedDeviceRequest)
					.setPositiveButton(R.string.btnLabelOkay, new IgnoreDialogListener(this))
					.setNegativeButton(R.string.btnRequestSupport, new DismissDialogListener(this));
			alertDialog = builder.create();

			break;

		case 9:

			builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.alertAppUpdate)
					.setCancelable(false)
					.setTitle(R.string.menuAppUpdate)
					.setPositiveButton(R.string.appUpdatePlay, new UpdateMarketListener(this))
					.setNegativeButton(R.string.appUpdateLater, new UpdateLaterListener(this));
			alertDialog = builder.create();

			break;

		case 0:

			// The app can only be used if the user agrees to the disclaimer
			builder = new AlertDialog.Builder(this);
			// Cannot be cancelled, so the user must agree or disagree first. onCreate shows it
			// until disclaimerAccepted is true.
			builder.setMessage(R.string.disclaimerMessage).setCancelable(false)
					.setTitle(R.string.menuDisclaimer)
					.setPositiveButton(R.string.disclaimerAgree, new DisclaimerAcceptedListener(this))
					.setNegativeButton(R.string.disclaimerDisagree, new DisclaimerDeclinedListener(this));
			alertDialog = builder.create();

			break;

		case 3:

			// confirm to flash operation with a dialog
			alertDialog = new AlertDialog.Builder(this)
					.setMessage(getString(R.string.confirmFlashBootLogoMessage, "", ""))
					.setCancelable(false)
					.setTitle(R.string.menuConfirmFlashBootLogo)
					.setPositiveButton(R.string.confirmYes, new ConfirmFlashListener(this))
					.setNegativeButton(R.string.confirmNo, new DeclineListener(this))
			.create();

            // Queued events are dispatched when this dialog is built, which happens only on its
            // first showing.
            GAServiceManager.getInstance().dispatchLocal();
			break;

		case 2:
			// confirm to flash operation with a dialog
			alertDialog = new AlertDialog.Builder(this)
					.setMessage(getString(R.string.confirmFlashMessage, "", ""))
					.setCancelable(false)
					.setTitle(R.string.menuConfirmFlash)
					.setPositiveButton(R.string.confirmYes, new FlashStartListener(this))
					.setNegativeButton(R.string.confirmNo, new ConfirmNoClickListener(this))
			.create();
			GAServiceManager.getInstance().dispatchLocal();

			break;

		case 15:

			// supported devices list
			builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.listSupportedDevices))
					.setCancelable(false)
					.setTitle(R.string.menuSupportedDevices)
					.setPositiveButton(R.string.btnLabelOkay, new CancelDialogListener(this));
			alertDialog = builder.create();
			break;

		// The button set is fixed when the dialog is first created, so the flashDevice value at
		// that moment decides it for the rest of the activity's life. Codes 7, 11, 13 to 15, 18,
		// 19, 21 to 24 and 27 also get a reboot-to-recovery button.
		case 4:

			// These devices additionally offer a reboot into recovery
			if ((flashDevice == 7) || (flashDevice == 11) || (flashDevice == 13) || (flashDevice == 14) ||
                    (flashDevice == 15) || (flashDevice == 18) || (flashDevice == 19) || (flashDevice == 24) ||
                    (flashDevice == 21) || (flashDevice == 22) ||
                    (flashDevice == 23) || (flashDevice == 27))
            {

				builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.confirmRebootMessage)
						.setCancelable(false)
						.setTitle(R.string.menuConfirmReboot)
						.setPositiveButton(R.string.confirmRebootAgree, new RebootStandardListener(this))
						.setNeutralButton(R.string.confirmRebootRecoveryAgree, new RebootRecoveryListener(this))
						.setNegativeButton(R.string.confirmNo, new SkipRebootListener(this));
				alertDialog = builder.create();

			}  else {
				builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.confirmRebootMessage)
						.setCancelable(false)
						.setTitle(R.string.menuConfirmReboot)
						.setPositiveButton(R.string.confirmRebootAgree, new RebootStandardConfirmListener(this))
						.setNegativeButton(R.string.confirmNo, new SkipRebootAltListener(this));
				alertDialog = builder.create();
			}
			break;

		default:
			alertDialog = null;
			break;
		}

		return alertDialog;

	}

    /**
     * rebootDevice - reboots the device by executing the reboot command for the given mode through su.
     * @param rebootMode the mode to reboot the device to ("standard" or "recovery")
     */
    public final void rebootDevice(String rebootMode)
    {
        // Builds one shell command for the device code and mode, writes it to a su process's
        // input, and waits for su to end. Codes 7, 11, 13, 14, 18, 21, 22, 23 and 27 run
        // homeDir/reboot_evo3d, adding "recovery" for recovery mode. Codes 8 and 9 in standard
        // mode sync twice and then write "b" to /proc/sysrq-trigger, which reboots immediately.
        // All other cases use /system/bin/reboot, with "recovery" for recovery mode.
        Process proc = null;
        OutputStreamWriter osw = null;
        // A mode other than "standard" or "recovery" leaves the command empty for every code, so
        // su receives only end of input.
        String command = "";

        Runtime runtime = Runtime.getRuntime();

		if ((flashDevice == 7) || (flashDevice == 11) || (flashDevice == 13) || (flashDevice == 14) || (flashDevice == 18) ||
                (flashDevice == 21) || (flashDevice == 22) ||
                (flashDevice == 23) || (flashDevice == 27)) {
			if (rebootMode.equals("standard")) {
				command = homeDir + "/reboot_evo3d\n";
			} else if (rebootMode.equals("recovery")) {
				command = homeDir + "/reboot_evo3d recovery\n";
				Log.d("FlashImageGUI", "rebootSU evo3d recovery: " + command);
			}
		}	else if (((flashDevice == 8) || (flashDevice == 9)) && (rebootMode.equals("standard"))) {
			command = "sync ; sync ; echo b > /proc/sysrq-trigger\n";
			} else if (((flashDevice == 19) || (flashDevice == 24)) && rebootMode.equals("recovery")) {
			command = "/system/bin/reboot recovery\n";
		} else {

            if (rebootMode.equals("standard"))
            {
				command = "/system/bin/reboot\n";
			} else if (rebootMode.equals("recovery")) {
				command = "/system/bin/reboot recovery\n";
            }
        }


        try {
            // The command goes to su's standard input, followed by end of input when the writer
            // closes. IOException and any other failure are only logged.
            proc = runtime.exec("su");
            osw = new OutputStreamWriter(proc.getOutputStream());
            osw.write(command);
            if (debugEnabled) {
                Log.d("FlashImageGUI", "Executed reboot command: " + command);
            }
            osw.flush();
            osw.close();
        } catch (IOException e) {
            Log.e("FlashImageGUI", "rebootSU caught IOException error: " + e);
        } catch (Exception e) {
            Log.e("FlashImageGUI", "rebootSU method caught Exception e: " + e);
        } finally {
            if (osw != null) {
                try {
                    osw.close();
                } catch (IOException e2) {
                    Log.e("FlashImageGUI", "rebootSU caught IOException error on outputstreamwriter close: " + e2);

                }
            }
        }

        if (proc != null) {
            try {
                // Blocks the calling thread until the su process has ended. An interrupt is logged
                // and the method returns.
                proc.waitFor();
            } catch (InterruptedException e) {
                Log.e("FlashImageGUI", "rebootSU caught InterruptedException error on proc.waitFor: " + e);
            }
        }
    }

    /** formatFileSize - takes a size in bytes and returns a more human readable version
     * @param fileSizeVal size of the file in bytes
     * @return String of human readable file size value
     */
    private static String formatFileSize(long fileSizeVal)
    {
        // Uses decimal units of 1000. The magnitude is the integer part of log base 1000 and
        // selects a letter from "kMGTPE". A long cannot go beyond magnitude 6, so the lookup stays
        // in range. Example: 1500 gives magnitude 1 and "1.5 kB", and 999 gives "999 B".
        // String.format uses the default locale, so the decimal mark may be a comma.
        String rVal;
        if (fileSizeVal < 1000L)
        {
            rVal = fileSizeVal + " B";
        }
        else
        {
            int filemagnitude = (int) (Math.log(fileSizeVal) / Math.log(1000.0));
            String magnitudeUnit = "" + "kMGTPE".charAt(filemagnitude - 1);
            rVal = String.format("%.1f %sB", fileSizeVal / Math.pow(1000.0, filemagnitude), magnitudeUnit);
        }
        return rVal;
    }


	/**
	 * Show a short centered toast.
	 * 
	 * @param text
	 */
	public final void showShortToast(String text) {
		// The toast is centered but keeps its own offsets. FlashImageGUI.this serves as the
		// context.
		Toast toast = Toast.makeText(FlashImageGUI.this, text, Toast.LENGTH_SHORT);

		toast.setGravity(Gravity.CENTER, toast.getXOffset(), toast.getYOffset());
		toast.show();
	}

	/**
	 * Show a long centered toast.
	 * 
	 * @param text
	 */
	public final void showLongToast(String text) {
		Toast toast = Toast.makeText(FlashImageGUI.this, text, Toast.LENGTH_LONG);

		toast.setGravity(Gravity.CENTER, toast.getXOffset(), toast.getYOffset());
		toast.show();
	}

	/**
	 * Copies the bundled tool with the given name into the home directory
	 * and makes it executable.
	 * 
	 * @param flashImageNameBinary
	 * @return 0 on success, -1 on failure
	 */
	final int extractFlashTool(String flashImageNameBinary) {
		// Maps a tool name, ignoring case, to a raw resource and to a file of the same name in
		// homeDir. It copies the resource there and runs chmod 755 on it. Names outside the twelve
		// known ones, null included, produce no input stream and return -1 with a toast. Every
		// later failure step also shows a toast and returns -1.
		Resources resources = this.getResources();

		InputStream inputStream = null;
		FileOutputStream fileOutStream = null;
		// use the inputStream as our raw resource and then output it to the outputStream for copying into homeDir
		if ("evo_flash_image".equalsIgnoreCase(flashImageNameBinary)) {
			// At most one name can match, so at most one of these ifs opens a stream. The else
			// after the first test only sets a value that is already null.
			inputStream = resources.openRawResource(R.raw.evo_flash_image);
		}    else {
			inputStream = null;
		}
		if ("evo_dump_image".equalsIgnoreCase(flashImageNameBinary)) {
			inputStream = resources.openRawResource(R.raw.evo_dump_image);
		}
		if ("evo_mkbootimg".equalsIgnoreCase(flashImageNameBinary)) {
			inputStream = resources.openRawResource(R.raw.evo_mkbootimg);
		}
		if ("evo_unpackbootimg".equalsIgnoreCase(flashImageNameBinary)) {
			inputStream = resources.openRawResource(R.raw.evo_unpackbootimg);
		}
		if ("reboot_evo3d".equalsIgnoreCase(flashImageNameBinary)) {
			inputStream = resources.openRawResource(R.raw.reboot_evo3d);
		}
		if ("moment_flash_image".equalsIgnoreCase(flashImageNameBinary)) {
			inputStream = resources.openRawResource(R.raw.moment_flash_image);
		}
		if ("epic_flash_image".equalsIgnoreCase(flashImageNameBinary)) {
			inputStream = resources.openRawResource(R.raw.epic_flash_image);
		}
		if ("optimus_flash_image".equalsIgnoreCase(flashImageNameBinary)) {
			inputStream = resources.openRawResource(R.raw.optimus_flash_image);
		}
		if ("optimus_dump_image".equalsIgnoreCase(flashImageNameBinary)) {
			inputStream = resources.openRawResource(R.raw.optimus_dump_image);
		}
		if ("optimus_mkbootimg".equalsIgnoreCase(flashImageNameBinary)) {
			inputStream = resources.openRawResource(R.raw.optimus_mkbootimg);
		}
		if ("optimus_unpackbootimg".equalsIgnoreCase(flashImageNameBinary)) {
			inputStream = resources.openRawResource(R.raw.optimus_unpackbootimg);
		}
		if ("n5_mkbootimg".equalsIgnoreCase(flashImageNameBinary)) {
			inputStream = resources.openRawResource(R.raw.n5_mkbootimg);
		}

		// byte array to read up to 1024 bytes at a time to the resulting file.
		byte buf[] = new byte[bufferSize];
		int len = 0;

		// check we have a valid resource to continue
		if (inputStream != null) {



			try {

				// create the home directory if it does not exist
				File outFile = new File(homeDir + "/");
				// homeDir is recreated here whenever clearWorkDirAndSetup has removed it.
				if (!outFile.exists()) {
					outFile.mkdirs();
				}

				if ("evo_flash_image".equalsIgnoreCase(flashImageNameBinary)) {
					fileOutStream = new FileOutputStream(homeDir + "/evo_flash_image");
				}
				if ("evo_dump_image".equalsIgnoreCase(flashImageNameBinary)) {
					fileOutStream = new FileOutputStream(homeDir + "/evo_dump_image");
				}
				if ("evo_mkbootimg".equalsIgnoreCase(flashImageNameBinary)) {
					fileOutStream = new FileOutputStream(homeDir + "/evo_mkbootimg");
				}
				if ("evo_unpackbootimg".equalsIgnoreCase(flashImageNameBinary)) {
					fileOutStream = new FileOutputStream(homeDir + "/evo_unpackbootimg");
				}
				if ("reboot_evo3d".equalsIgnoreCase(flashImageNameBinary)) {
					fileOutStream = new FileOutputStream(homeDir + "/reboot_evo3d");
				}
				if ("moment_flash_image".equalsIgnoreCase(flashImageNameBinary)) {
					fileOutStream = new FileOutputStream(homeDir + "/moment_flash_image");
				}
				if ("epic_flash_image".equalsIgnoreCase(flashImageNameBinary)) {
					fileOutStream = new FileOutputStream(homeDir + "/epic_flash_image");
				}
				if ("optimus_flash_image".equalsIgnoreCase(flashImageNameBinary)) {
					fileOutStream = new FileOutputStream(homeDir + "/optimus_flash_image");
				}
				if ("optimus_dump_image".equalsIgnoreCase(flashImageNameBinary)) {
					fileOutStream = new FileOutputStream(homeDir + "/optimus_dump_image");
				}
				if ("optimus_mkbootimg".equalsIgnoreCase(flashImageNameBinary)) {
					fileOutStream = new FileOutputStream(homeDir + "/optimus_mkbootimg");
				}
				if ("optimus_unpackbootimg".equalsIgnoreCase(flashImageNameBinary)) {
					fileOutStream = new FileOutputStream(homeDir + "/optimus_unpackbootimg");
				}
				if ("n5_mkbootimg".equalsIgnoreCase(flashImageNameBinary)) {
					fileOutStream = new FileOutputStream(homeDir + "/n5_mkbootimg");
				}
			} catch (Exception ex) {
				// could not create the output file in the home dir
				showShortToast("flash_image extraction failed to open output.");
				Log.e("FlashImageGUI", "flash_image extraction failed to open output.");
				return -1;
			}

			// check we have an outputstream to write the data to
			if (fileOutStream != null) {


				try {
					// read returns -1 at the end of the resource, which ends the loop.
					while ((len = inputStream.read(buf)) > 0) {
						fileOutStream.write(buf, 0, len);
					}
					inputStream.close();
					fileOutStream.close();
				} catch (IOException ex) {
					// could not copy the tool into the home dir
					showShortToast("flash_image extraction failed to write output.");
					Log.e("FlashImageGUI", "flash_image extraction failed to write output.");
					return -1;
				}

				// now set the tool to be executable
				try {
					if ("evo_flash_image".equalsIgnoreCase(flashImageNameBinary)) {
						// 755 gives the owner read, write and execute, and everyone else read and
						// execute. waitFor makes each chmod finish before the method returns.
						Runtime.getRuntime().exec("chmod 755 " + homeDir + "/evo_flash_image").waitFor();
					}
					if ("evo_dump_image".equalsIgnoreCase(flashImageNameBinary)) {
						Runtime.getRuntime().exec("chmod 755 " + homeDir + "/evo_dump_image").waitFor();
					}
					if ("evo_mkbootimg".equalsIgnoreCase(flashImageNameBinary)) {
						Runtime.getRuntime().exec("chmod 755 " + homeDir + "/evo_mkbootimg").waitFor();
					}
					if ("evo_unpackbootimg".equalsIgnoreCase(flashImageNameBinary)) {
						Runtime.getRuntime().exec("chmod 755 " + homeDir + "/evo_unpackbootimg").waitFor();
					}
					if ("reboot_evo3d".equalsIgnoreCase(flashImageNameBinary)) {
						Runtime.getRuntime().exec("chmod 755 " + homeDir + "/reboot_evo3d").waitFor();
					}
					if ("moment_flash_image".equalsIgnoreCase(flashImageNameBinary)) {
						Runtime.getRuntime().exec("chmod 755 " + homeDir + "/moment_flash_image").waitFor();
					}
					if ("epic_flash_image".equalsIgnoreCase(flashImageNameBinary)) {
						Runtime.getRuntime().exec("chmod 755 " + homeDir + "/epic_flash_image").waitFor();
					}
					if ("optimus_flash_image".equalsIgnoreCase(flashImageNameBinary)) {
						Runtime.getRuntime().exec("chmod 755 " + homeDir + "/optimus_flash_image").waitFor();
					}
					if ("optimus_dump_image".equalsIgnoreCase(flashImageNameBinary)) {
						Runtime.getRuntime().exec("chmod 755 " + homeDir + "/optimus_dump_image").waitFor();
					}
					if ("optimus_mkbootimg".equalsIgnoreCase(flashImageNameBinary)) {
						Runtime.getRuntime().exec("chmod 755 " + homeDir + "/optimus_mkbootimg").waitFor();
					}
					if ("optimus_unpackbootimg".equalsIgnoreCase(flashImageNameBinary)) {
						Runtime.getRuntime().exec("chmod 755 " + homeDir + "/optimus_unpackbootimg").waitFor();
					}
					if ("n5_mkbootimg".equalsIgnoreCase(flashImageNameBinary)) {
						Runtime.getRuntime().exec("chmod 755 " + homeDir + "/n5_mkbootimg").waitFor();
					}
				} catch (Exception e) {
					// the tool could not be set executable
					showShortToast(flashImageNameBinary + " extraction failed to set flash_image executable.");
					Log.e("FlashImageGUI", flashImageNameBinary + " extraction failed to set flash_image executable.");
					return -1;
				}

				if (debugEnabled) {
					Log.v("FlashImageGUI", flashImageNameBinary + " extracted to " + homeDir);
				}
				// 0 means the tool was copied and chmod ran without throwing.
				return 0;
			} else {
				// problem with the outputStream / file location. Output a error to toast
				Toast.makeText(this, getString(R.string.nullOutputStreamError), Toast.LENGTH_SHORT)
						.show();
				Log.e("FlashImageGUI", getString(R.string.nullOutputStreamError));
				return -1;
			}
		} else {
			// no bundled resource matches the given name
			Toast.makeText(this, getString(R.string.nullInputStreamError), Toast.LENGTH_SHORT)
					.show();
			Log.e("FlashImageGUI", getString(R.string.nullInputStreamError));
			return -1;
			}

	}

	/**
	 * Rounds a number half up to the specified number of decimal places.
	 * 
	 * @param value
	 * @param places
	 * @return double result
	 */
	public static double roundDouble(double value, int places) {
		// new BigDecimal(double) keeps the exact binary value. roundDouble(2.675, 2) therefore
		// gives 2.67, because 2.675 is stored just below that. roundDouble(1.25, 1) gives 1.3,
		// because 1.25 is exact in binary.
		BigDecimal bd = new BigDecimal(value);
		bd = bd.setScale(places, RoundingMode.HALF_UP);
		return bd.doubleValue();
	}

	private static boolean containsIgnoreCase(String mainStr, String searchStr) {
		// A null string counts as empty and matches only an empty search. Lowercasing with
		// Locale.US keeps results the same in locales with special case rules, such as Turkish
		// dotted and dotless i.
		if (mainStr == null)
			mainStr = "";
		return mainStr.toLowerCase(Locale.US).contains(
				searchStr.toLowerCase(Locale.US));
	}
}
