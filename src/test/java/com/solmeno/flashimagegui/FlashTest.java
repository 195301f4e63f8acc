/*
 * Drives the main screen's flash path from pick to reboot. It covers the kernel and recovery
 * radios with their per-mode wipe boxes kept in Preferences, the confirm dialog, and the flash
 * writing into partition files under PHONE. It also covers the coloured result line and dialog 10
 * from showFlashResult, and the reboot dialog, whose commands show up in reboot_log and su_log.
 * Each flash test detects a device, picks a file or zip, and waits for any zip task before
 * clicking Flash. That order matters because the pick, and for a zip its finished task, sets
 * flashMode. Helpers at the end check the confirm dialog and the boxes, resolve colours and read
 * files.
 */
package com.solmeno.flashimagegui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Jobs 10 (flash type and wipes), 11 (flash) and 12 (reboot), and the rules they rest on. */
public class FlashTest extends AppTestBase {

	/**
	 * Kernel and recovery modes keep separate wipe defaults. A radio click reloads both boxes from
	 * that mode's getters (kf* for kernel, rf* for recovery), and a box click writes only to the
	 * mode currently selected.
	 */
	@Test
	public void radiosReloadTheWipeBoxesStoredPerMode() throws Exception {
		FlashImageGUI gui = detected("jewel");
		assertBoxes(true, true); // kernel mode after detection: both wipes on at first

		gui.recoveryRadio.performClick();
		assertEquals(3, FlashImageGUI.flashMode);
		assertBoxes(false, false); // recovery: both off at first
		FlashImageGUI.cacheCheckBox.performClick();
		assertTrue(Preferences.isRfClearCache());
		assertFalse(Preferences.isRfClearDalvik());

		gui.kernelRadio.performClick();
		assertEquals(1, FlashImageGUI.flashMode);
		assertBoxes(true, true); // the recovery tick did not leak into kernel mode
		FlashImageGUI.dalvikCheckBox.performClick();
		assertFalse(Preferences.isKfClearDalvik());

		gui.recoveryRadio.performClick();
		assertBoxes(false, true); // the recovery choice was kept

		// Settings change the recovery default while the screen is away; resume reloads it.
		prefs().edit().putBoolean("rfClearDalvik", true).commit();
		// Pause then resume makes the screen reread the edited rfClearDalvik. The dalvik box turns
		// on while the cache tick made earlier stays.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(gui);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(gui);
		assertBoxes(true, true);
	}

	@Test
	public void recoveryImageFlashesGreenThenRebootDialogRebootsThroughSu() throws Exception {
		// showReboot is stored off, so the reboot dialog after this flash is owed to the ticked
		// cache box. With neither set, showFlashResultBranches shows that no dialog opens.
		prefs().edit().putBoolean("firstLoadShowReboot", true).putBoolean("showReboot", false).commit();
		FlashImageGUI gui = detected("jewel");
		gui.flashButton.performClick();
		assertEquals(gui.getString(R.string.selectFileBeforeFlash), ShadowToast.getTextOfLatestToast());

		byte[] image = "TWRP-IMAGE".getBytes(StandardCharsets.UTF_8);
		File twrp = file("twrp-recovery.img", image);
		pick(gui, twrp);
		assertEquals(3, FlashImageGUI.flashMode);
		FlashImageGUI.cacheCheckBox.performClick(); // a wipe box ticked; "show reboot" is off

		AlertDialog confirm = flashAndConfirmDialog(gui);
		assertEquals(gui.getString(R.string.confirmFlashMessage, twrp.getAbsolutePath(), "recovery partition"),
				shadowOf(confirm).getMessage().toString());
		click(confirm, AlertDialog.BUTTON_POSITIVE);
		// An image flash shows flashProgressDialog while it runs; the kernel zip test further down
		// sees extractProgressDialog instead.
		assertTrue(gui.flashProgressDialog.isShowing());
		waitForTask(gui);

		assertFalse(gui.flashProgressDialog.isShowing());
		// The partition file must hold the picked bytes unchanged.
		assertArrayEquals(image, Files.readAllBytes(new File(PHONE, "dev/mtd/recovery").toPath()));
		assertFalse(new File(PHONE, "cache").exists()); // the ticked cache wipe ran
		TextView results = (TextView) gui.findViewById(R.id.flashResults);
		assertEquals(color(gui, R.color.success_text), results.getCurrentTextColor());
		// The line is the success text, the line separator, then the tool output. For the 10-byte
		// image the tool part begins "flash_image: wrote 10 bytes".
		assertTrue(results.getText().toString().startsWith(gui.getString(R.string.GAESuccess)
				+ System.getProperty("line.separator") + "flash_image: wrote " + image.length + " bytes"));

		// Job 12: the reboot dialog, with a reboot-into-recovery button on this HTC phone.
		AlertDialog reboot = (AlertDialog) latestDialog();
		assertTrue(reboot.isShowing());
		assertEquals(gui.getString(R.string.confirmRebootMessage), shadowOf(reboot).getMessage().toString());
		click(reboot, AlertDialog.BUTTON_POSITIVE);
		// The positive button is a standard reboot: reboot_log gains one "reboot" line, and su_log
		// shows the reboot_evo3d helper from homeDir was sent through su.
		assertEquals("reboot\n", read(new File(PHONE, "reboot_log")));
		assertTrue(suLog().contains(gui.homeDir + "/reboot_evo3d"));

		// showDialog(4) brings the same reboot dialog back, so its other buttons can be clicked in
		// turn; the neutral one appends "reboot recovery".
		gui.showDialog(4);
		click(reboot, AlertDialog.BUTTON_NEUTRAL);
		assertEquals("reboot\nreboot recovery\n", read(new File(PHONE, "reboot_log")));

		gui.showDialog(4);
		// The negative button only toasts a warning, which the unchanged reboot_log confirms.
		click(reboot, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(gui.getString(R.string.noRebootWarning), ShadowToast.getTextOfLatestToast());
		assertEquals("reboot\nreboot recovery\n", read(new File(PHONE, "reboot_log")));
	}

	/**
	 * The boot partition lacks the Android boot header. Zip extraction still finishes and leaves
	 * kernel mode, but the flash fails with the header error, which appears verbatim in red and
	 * inside dialog 10.
	 */
	@Test
	public void kernelZipOnBadBootPartitionShowsRedErrorAndDialog10() throws Exception {
		File boot = new File(PHONE, "dev/mtd/boot");
		boot.getParentFile().mkdirs();
		byte[] notABootImage = "NOT-AN-ANDROID-BOOT-IMAGE".getBytes(StandardCharsets.UTF_8);
		Files.write(boot.toPath(), notABootImage);
		FlashImageGUI gui = detected("jewel");
		pick(gui, zip("anykernel.zip", "kernel/zImage", "system/lib/modules/prima_wlan.ko"));
		waitForTask(gui);
		assertEquals(1, FlashImageGUI.flashMode);

		AlertDialog confirm = flashAndConfirmDialog(gui);
		assertTrue(shadowOf(confirm).getMessage().toString().contains("boot partition"));
		click(confirm, AlertDialog.BUTTON_POSITIVE);
		// Kernel zips run under the extract progress dialog rather than the flash one used for
		// plain images.
		assertTrue(gui.extractProgressDialog.isShowing());
		waitForTask(gui);

		String error = gui.getString(R.string.FlashErrorUnableToFindAndroidKernelHeader);
		TextView results = (TextView) gui.findViewById(R.id.flashResults);
		assertEquals(error, results.getText().toString());
		assertEquals(color(gui, R.color.fail_text), results.getCurrentTextColor());
		AlertDialog dialog10 = (AlertDialog) latestDialog();
		assertTrue(dialog10.isShowing());
		assertEquals(gui.getString(R.string.DialogMessageFlashError, error), shadowOf(dialog10).getMessage().toString());
		assertArrayEquals(notABootImage, Files.readAllBytes(boot.toPath())); // nothing was flashed
	}

	/**
	 * Calls showFlashResult directly to reach each branch. It covers success with extraResultInfo
	 * on its own line, the reboot dialog gated by the wipe boxes and showReboot, an unknown error
	 * text, and null.
	 */
	@Test
	public void showFlashResultBranches() throws Exception {
		FlashImageGUI gui = detected("A0001");
		gui.recoveryRadio.performClick(); // both wipe boxes off
		Preferences.showReboot = false;
		TextView results = (TextView) gui.findViewById(R.id.flashResults);
		String success = gui.getString(R.string.GAESuccess);

		// extraResultInfo is joined after the result text with line.separator, giving "success",
		// newline, "tool output".
		gui.extraResultInfo = "tool output";
		FlashImageGUI.showFlashResult(gui, success);
		assertEquals(success + System.getProperty("line.separator") + "tool output", results.getText().toString());
		assertEquals(color(gui, R.color.success_text), results.getCurrentTextColor());
		assertNull(latestDialog()); // no wipe box, no "show reboot": no reboot dialog

		Preferences.showReboot = true;
		// The same success with showReboot on now opens the reboot dialog. It is closed with its
		// negative button so the next call starts with no dialog showing.
		FlashImageGUI.showFlashResult(gui, success);
		AlertDialog reboot = (AlertDialog) latestDialog();
		assertEquals(gui.getString(R.string.menuConfirmReboot), shadowOf(reboot).getTitle().toString());
		click(reboot, AlertDialog.BUTTON_NEGATIVE);

		// An unknown error text: fail colour and dialog 10, the line keeps its text.
		CharSequence before = results.getText();
		FlashImageGUI.showFlashResult(gui, "Error: something unlisted");
		assertEquals(before.toString(), results.getText().toString());
		assertEquals(color(gui, R.color.fail_text), results.getCurrentTextColor());
		AlertDialog dialog10 = (AlertDialog) latestDialog();
		assertTrue(dialog10.isShowing());
		assertEquals(gui.getString(R.string.DialogTitleFlashError), shadowOf(dialog10).getTitle().toString());
		click(dialog10, AlertDialog.BUTTON_POSITIVE);

		// null: nothing changes.
		FlashImageGUI.showFlashResult(gui, null);
		assertEquals(before.toString(), results.getText().toString());
		assertEquals(color(gui, R.color.fail_text), results.getCurrentTextColor());
		// latestDialog is still the closed dialog 10, so the null call opened nothing new.
		assertSame(dialog10, latestDialog());
		assertFalse(dialog10.isShowing());
	}

	/**
	 * On A0001 both reboot kinds are sent as /system/bin/reboot, with "recovery" as the argument
	 * for the second. The homeDir helper used on jewel is not involved.
	 */
	@Test
	public void onePlusOneRebootsThroughSystemBinReboot() throws Exception {
		FlashImageGUI gui = detected("A0001");
		gui.rebootDevice("standard");
		gui.rebootDevice("recovery");
		assertEquals("reboot\nreboot recovery\n", read(new File(PHONE, "reboot_log")));
		List<String> sent = suLog();
		assertTrue(sent.contains("/system/bin/reboot"));
		assertTrue(sent.contains("/system/bin/reboot recovery"));
	}

	/**
	 * The mode is changed after the confirm dialog is built but before its positive click, so the
	 * click takes the logo branch. Dialog 3 opens naming the file, no task starts and the recovery
	 * file is never created.
	 */
	@Test
	public void logoModeConfirmsWithDialog3InsteadOfFlashing() throws Exception {
		FlashImageGUI gui = detected("jewel");
		File twrp = file("twrp-recovery.img", new byte[] {1, 2, 3});
		pick(gui, twrp);
		AlertDialog confirm = flashAndConfirmDialog(gui);
		FlashImageGUI.flashMode = 2; // logo mode (its radio exists only on the Moment, not detectable here)
		click(confirm, AlertDialog.BUTTON_POSITIVE);

		AlertDialog logo = (AlertDialog) latestDialog();
		assertEquals(gui.getString(R.string.menuConfirmFlashBootLogo), shadowOf(logo).getTitle().toString());
		assertTrue(shadowOf(logo).getMessage().toString().contains(twrp.getAbsolutePath()));
		assertNull(gui.zipTask);
		assertFalse(new File(PHONE, "dev/mtd/recovery").exists());
	}

	// Each phone's kernel or image flash lands in its partition file.

	@Test
	public void evo4gLteKernelZipRebuildsTheBootImageAndCopiesItsModules() throws Exception {
		// The boot image is laid down before detection. Zip entries carry their own path as
		// content, so reading "kernel/zImage" back from the rebuilt image, and the module file's
		// text, prove the zip's files went in.
		File boot = bootImage("dev/mtd/boot", "console=ttyMSM0");
		FlashImageGUI gui = detected("jewel");
		pick(gui, zip("anykernel.zip", "kernel/zImage", "system/lib/modules/prima_wlan.ko"));
		waitForTask(gui);
		flash(gui);
		assertEquals("kernel/zImage", kernelOf(boot));
		assertEquals("system/lib/modules/prima_wlan.ko", read(new File(PHONE, "system/lib/modules/prima_wlan.ko")));
	}

	@Test
	public void onePlusOneKernelZipRebuildsTheBootImage() throws Exception {
		File boot = bootImage("dev/block/platform/msm_sdcc.1/by-name/boot", "console=ttyHSL0");
		FlashImageGUI gui = detected("A0001");
		pick(gui, zip("anykernel.zip", "kernel/zImage"));
		waitForTask(gui);
		flash(gui);
		assertEquals("kernel/zImage", kernelOf(boot));
		assertEquals("console=ttyHSL0", cmdlineOf(boot)); // cmdline kept
		// In the Android boot header an 8-byte magic and seven 4-byte fields come first, which
		// puts page_size at offset 36 as a little-endian int.
		assertEquals(4096, ByteBuffer.wrap(Files.readAllBytes(boot.toPath())).order(ByteOrder.LITTLE_ENDIAN).getInt(36)); // page size kept
	}

	@Test
	public void htcOneM8FlashesAPlainBootImageAndARecoveryZipToItsPartitions() throws Exception {
		FlashImageGUI gui = detected("htc_m8");
		assertTrue(new File(gui.homeDir, "evo_flash_image").canExecute()); // its kernel zips' flash tool
		byte[] image = "M8-BOOT-IMAGE".getBytes(StandardCharsets.UTF_8);
		pick(gui, file("boot.img", image));
		click((AlertDialog) latestDialog(), AlertDialog.BUTTON_POSITIVE); // dialog 12: flash this boot.img
		flash(gui);
		// The plain boot.img is written byte for byte to the by-name boot partition, while the
		// zip's recovery.img goes to recovery.
		assertArrayEquals(image, Files.readAllBytes(new File(PHONE, "dev/block/platform/msm_sdcc.1/by-name/boot").toPath()));
		pick(gui, zip("recovery.zip", "recovery.img"));
		waitForTask(gui);
		flash(gui);
		assertEquals("recovery.img", read(new File(PHONE, "dev/block/platform/msm_sdcc.1/by-name/recovery")));
	}

	@Test
	public void nexusSKernelZipRebuildsTheBootImageWithItsPageSize() throws Exception {
		File boot = bootImage("dev/mtd/boot", "console=ttySAC2");
		final FlashImageGUI gui = detected("jewel");
		// Detection is rerun with a changed deviceCodename and polled until flashDevice reads 6.
		// Only then is the zip picked, which carries its own mkbootimg.sh and a modules folder
		// outside system/lib.
		gui.deviceCodename = "init.herring.rc"; // found only by /init.herring.rc, which this host has not
		new DeviceDetectTask(gui).execute();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return gui.flashDevice == 6;
			}
		});
		pick(gui, zip("kernel.zip", "kernel/zImage", "kernel/mkbootimg.sh", "system/modules/bcm4329.ko"));
		waitForTask(gui);
		flash(gui);
		assertEquals("kernel/zImage", kernelOf(boot));
	}

	@Test
	public void aNewPickForgetsTheZipModeOfThePickBefore() throws Exception {
		File recovery = new File(PHONE, "dev/block/platform/msm_sdcc.1/by-name/recovery");
		recovery.getParentFile().mkdirs();
		Files.write(recovery.toPath(), "OLD-RECOVERY".getBytes(StandardCharsets.UTF_8));
		FlashImageGUI gui = detected("A0001");
		pick(gui, zip("recovery.zip", "recovery.img"));
		waitForTask(gui);
		byte[] image = "NEW-BOOT-IMAGE".getBytes(StandardCharsets.UTF_8);
		pick(gui, file("boot.img", image));
		click((AlertDialog) latestDialog(), AlertDialog.BUTTON_POSITIVE); // dialog 12: flash this boot.img
		flash(gui);
		assertArrayEquals(image, Files.readAllBytes(new File(recovery.getParentFile(), "boot").toPath()));
		assertEquals("OLD-RECOVERY", read(recovery));
	}

	/**
	 * Clicks Flash, lets idle() run the queued work, and returns the confirm dialog once it is
	 * showing with the menuConfirmFlash title.
	 */
	private static AlertDialog flashAndConfirmDialog(FlashImageGUI gui) {
		gui.flashButton.performClick();
		idle();
		AlertDialog dialog = (AlertDialog) latestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(gui.getString(R.string.menuConfirmFlash), shadowOf(dialog).getTitle().toString());
		return dialog;
	}

	/**
	 * The boxes are static fields of FlashImageGUI, so no activity instance is needed here.
	 */
	private static void assertBoxes(boolean dalvik, boolean cache) {
		assertEquals("dalvik box", dalvik, FlashImageGUI.dalvikCheckBox.isChecked());
		assertEquals("cache box", cache, FlashImageGUI.cacheCheckBox.isChecked());
	}

	/**
	 * The colour is read through the activity's resources so it compares directly with
	 * getCurrentTextColor.
	 */
	private static int color(FlashImageGUI gui, int id) {
		return gui.getResources().getColor(id);
	}

	/**
	 * A file that was never written reads as an empty string instead of throwing, so an absent log
	 * compares as empty.
	 */
	private static String read(File f) throws Exception {
		return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
	}

	/**
	 * One line per command sent through su; tests check membership, not position.
	 */
	private static List<String> suLog() throws Exception {
		return Files.readAllLines(new File(PHONE, "su_log").toPath(), StandardCharsets.UTF_8);
	}
}
