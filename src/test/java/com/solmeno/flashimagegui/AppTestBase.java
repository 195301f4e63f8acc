/*
 * Shared set-up and helpers for Robolectric tests that drive the app end to end through its real
 * screens. Every test starts with an emptied PHONE folder and flashMode 0. A typical test stores a
 * returning user's preferences, launches SplashScreen and follows its intent to FlashImageGUI. It
 * then polls the main looper until background tasks post their results. Other helpers pick files
 * through the real FileChooser, tap dialog buttons, build zips and boot images, and read the
 * kernel and cmdline back out of a boot image.
 */
package com.solmeno.flashimagegui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Starts the app on the stand-in phone of stubs/ (su first on PATH, FIG_PHONE its folder). */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * Read from the FIG_PHONE environment variable. If it is unset, new File(null) throws and the
	 * class fails to initialise.
	 */
	static final File PHONE = new File(System.getenv("FIG_PHONE"));

	@Before
	public void resetPhone() {
		// flashMode is static, so it survives between tests in one JVM and is reset here together
		// with the folder.
		FlashImageGUI.deleteRecursively(PHONE);
		PHONE.mkdirs();
		FlashImageGUI.flashMode = 0;
	}

	@After
	public void leaveNoRootMarker() {
		// Runs after every test so a no_root marker left by one test never reaches the next;
		// delete does nothing if the file is absent.
		new File(PHONE, "no_root").delete();
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("PrefFile", Context.MODE_PRIVATE);
	}

	/** A returning user: disclaimer and NAND unlock accepted, this version seen, started just now. */
	static void returningUser() {
		// Saved with commit, so the values are stored before the launch that follows reads them.
		prefs().edit().putBoolean("disclaimerAccepted", true).putBoolean("nandUnlocked", true)
				.putLong("whats_new_last_version", 40).putLong("appStartTime", System.currentTimeMillis()).commit();
	}

	/** Launches SplashScreen on the phone named by Build.DEVICE and returns the main screen it starts. */
	static FlashImageGUI launch(String device) {
		ShadowBuild.setDevice(device);
		// setup runs create, start and resume, so onCreate decides on the splash. idle then runs
		// the posted finishSplash runnable, which records the started activity fetched next.
		Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		idle();
		Intent next = shadowOf(splash).getNextStartedActivity();
		return Robolectric.buildActivity(FlashImageGUI.class, next).setup().get();
	}

	/** Launches a returning user's main screen and waits for the phone detection to finish. */
	static FlashImageGUI detected(String device) throws Exception {
		returningUser();
		return detect(device);
	}

	/** Launches the main screen with the stored preferences and waits for the phone detection. */
	static FlashImageGUI detect(String device) throws Exception {
		ShadowDialog.reset();
		final FlashImageGUI gui = launch(device);
		// Detection counts as done once flashDevice is non-zero or any dialog has appeared,
		// whichever comes first.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return gui.flashDevice != 0 || ShadowDialog.getLatestDialog() != null;
			}
		});
		return gui;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (background tasks post their results to it). */
	static void waitUntil(Callable<Boolean> condition) throws Exception {
		// Sets a 60-second deadline. Each round sleeps 50 ms so background threads can progress,
		// then idles the looper to deliver what they posted.
		long end = System.currentTimeMillis() + 60000;
		idle();
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(50);
			idle();
		}
	}

	/** Waits for the running zip or flash task to finish. */
	static void waitForTask(final FlashImageGUI gui) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// null means no task was started, or onPostExecute has already cleared it.
				return gui.zipTask == null || gui.zipTask.getStatus() == android.os.AsyncTask.Status.FINISHED;
			}
		});
	}

	/** Browses with the Browse button and FileChooser to the given file, and hands the pick back. */
	static void pick(FlashImageGUI gui, File file) {
		// The chooser opens in the file's own folder, so the file appears among its rows.
		Preferences.browseDefaultDirectory = file.getParent();
		gui.browseButton.performClick();
		Intent browse = shadowOf(gui).getNextStartedActivityForResult().intent;
		Activity chooser = Robolectric.buildActivity(FileChooser.class, browse).setup().get();
		ListView list = ((FileChooser) chooser).getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Every row whose name matches is clicked. With no match nothing is clicked, and
			// whatever result the chooser holds is handed back.
			if (((SortableEntry) list.getAdapter().getItem(i)).name.equals(file.getName())) {
				shadowOf(list).performItemClick(i);
			}
		}
		// The chooser's result is handed to the main screen by hand, the same way the browse test
		// delivers it.
		shadowOf(gui).receiveResult(browse, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		idle();
	}

	/** Taps Flash, confirms with Yes and waits for the flash task. */
	static void flash(FlashImageGUI gui) throws Exception {
		gui.flashButton.performClick();
		idle();
		// The newest dialog is taken to be the flash confirmation opened by the tap above.
		click((AlertDialog) latestDialog(), AlertDialog.BUTTON_POSITIVE);
		waitForTask(gui);
	}

	/** Makes the phone's partition file (under PHONE) a boot image with stubs/mkbootimg, 4096-byte pages. */
	static File bootImage(String partition, String cmdline) throws Exception {
		File target = new File(PHONE, partition);
		target.getParentFile().mkdirs();
		// mkbootimg is run from PATH. The kernel (bytes 1,2,3) and ramdisk (bytes 4,5) are tiny
		// fixed files made with file().
		Process make = new ProcessBuilder("mkbootimg", "--kernel", file("old-zImage", new byte[] {1, 2, 3}).getPath(),
				"--ramdisk", file("ramdisk.gz", new byte[] {4, 5}).getPath(), "--cmdline", cmdline,
				"--base", "0x20000000", "--pagesize", "4096", "-o", target.getPath()).start();
		// A non-zero exit fails the test at once instead of letting it go on with a broken image.
		if (make.waitFor() != 0) {
			throw new AssertionError("mkbootimg failed");
		}
		return target;
	}

	/** The kernel inside a boot image file: size at byte 8, page size at 36, the kernel at the second page. */
	static String kernelOf(File bootImage) throws IOException {
		ByteBuffer boot = ByteBuffer.wrap(Files.readAllBytes(bootImage.toPath())).order(ByteOrder.LITTLE_ENDIAN);
		// The page size read at byte 36 is used as the kernel's offset. With bootImage's 4096-byte
		// pages and 3-byte kernel, this decodes bytes 4096 to 4098.
		return new String(boot.array(), boot.getInt(36), boot.getInt(8), "US-ASCII");
	}

	/** The cmdline inside a boot image file: 512 bytes at byte 64, NUL padded. */
	static String cmdlineOf(File bootImage) throws IOException {
		// Trailing NUL padding is removed, so the cmdline given to bootImage comes back exactly.
		return new String(Files.readAllBytes(bootImage.toPath()), 64, 512, "US-ASCII").replace("\0", "");
	}

	/** Taps a button of a dialog and lets the app handle it. */
	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** A small file in the test's folder. */
	static File file(String name, byte[] content) throws IOException {
		// All helper files share one folder, so reusing a name overwrites the earlier file.
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sdcard");
		dir.mkdirs();
		File f = new File(dir, name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(content);
		out.close();
		return f;
	}

	/** A zip of the given entries, each holding its own name. */
	static File zip(String name, String... entries) throws IOException {
		// file() only creates the empty file at the right place; the zip stream then rewrites it.
		File f = file(name, new byte[0]);
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f));
		for (String entry : entries) {
			out.putNextEntry(new ZipEntry(entry));
			out.write(entry.getBytes("UTF-8"));
			out.closeEntry();
		}
		out.close();
		return f;
	}
}
