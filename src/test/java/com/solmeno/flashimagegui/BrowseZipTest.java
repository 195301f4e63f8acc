/*
 * End-to-end tests on device jewel, with A0001 for contrast, covering browsing, zip inspection and
 * choosing the flash mode from a picked file. Each test launches a returning user's detected main
 * screen and picks files through the real FileChooser. It then checks what the user would see:
 * chooser rows, toasts, dialog messages, radio buttons, flashMode and the Flash button. It also
 * checks which entries end up extracted under homeDir/zip. Large inputs are a file sized with
 * setLength and a zip with one big stored entry.
 */
package com.solmeno.flashimagegui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Jobs 7 (browse), 8 (zip inspection) and 9 (image choice) on the EVO 4G LTE ("jewel"). */
public class BrowseZipTest extends AppTestBase {
	/**
	 * One byte over 40 × 1024 × 1024 = 41943040, which exactly40MbIsNotTooLarge shows is still
	 * accepted. The app displays it as 41.9 MB (41943041 / 10^6, one decimal).
	 */
	static final int OVER_40_MB = 41943041;
	/**
	 * zipTypeView joins its two lines with the platform line separator.
	 */
	static final String NL = System.lineSeparator();

	@Test
	public void browseListsFoldersThenFilesAndHandsThePickBack() throws Exception {
		File root = new File(RuntimeEnvironment.getApplication().getCacheDir(), "browse");
		// The empty .keep file only makes Beta exist as a folder; the chooser lists root's own
		// entries, not Beta's contents.
		write(new File(root, "Beta/.keep"), 0);
		write(new File(root, "alpha/recovery.img"), 5);
		write(new File(root, "Z.zip"), 12);
		write(new File(root, "a.img"), 3);
		prefs().edit().putString("browseDefaultDirectory", root.getPath()).commit();
		FlashImageGUI gui = detected("jewel");

		gui.browseButton.performClick();
		IntentForResult browse = shadowOf(gui).getNextStartedActivityForResult();
		assertEquals(FileChooser.class.getName(), browse.intent.getComponent().getClassName());
		FileChooser chooser = Robolectric.buildActivity(FileChooser.class, browse.intent).setup().get();
		assertEquals(root.getAbsolutePath(), chooser.getTitle().toString());
		// Expected order is the parent row first, then folders, then files, each sorted ignoring
		// case: alpha before Beta, and a.img before Z.zip.
		assertEquals(Arrays.asList(".. / Parent Directory", "alpha / Folder", "Beta / Folder",
				"a.img / File Size: 3", "Z.zip / File Size: 12"), rows(chooser));

		// Row 1 is alpha. Clicking a folder lists its contents instead of returning a result.
		shadowOf(chooser.getListView()).performItemClick(1);
		assertEquals(Arrays.asList(".. / Parent Directory", "recovery.img / File Size: 5"), rows(chooser));
		// Row 1 is now recovery.img. Clicking a file sets RESULT_OK with path, name and size
		// extras, then finishes the chooser.
		shadowOf(chooser.getListView()).performItemClick(1);
		String path = new File(root, "alpha/recovery.img").getAbsolutePath();
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
		assertEquals(path, shadowOf(chooser).getResultIntent().getStringExtra("filePath"));
		assertEquals("recovery.img", shadowOf(chooser).getResultIntent().getStringExtra("fileName"));
		assertEquals("File Size: 5", shadowOf(chooser).getResultIntent().getStringExtra("fileSize"));
		assertTrue(chooser.isFinishing());

		shadowOf(gui).receiveResult(browse.intent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
		idle();
		assertEquals(path, ((TextView) gui.findViewById(R.id.fileLocation)).getText().toString());
	}

	@Test
	public void badNameIsRefusedAndTooLargeFileBrowsesAgain() throws Exception {
		FlashImageGUI gui = detected("jewel");
		// The 4-byte .txt is refused by its name alone: a toast appears and Flash stays disabled.
		pick(gui, file("notes.txt", new byte[4]));
		assertEquals(gui.getString(R.string.fileNameInvalidEVO4GLTE), ShadowToast.getTextOfLatestToast());
		assertFalse(gui.flashButton.isEnabled());

		pick(gui, sparse("big-recovery.img", OVER_40_MB));
		AlertDialog tooLarge = (AlertDialog) latestDialog();
		assertEquals("big-recovery.img (41.9 MB) is too large to flash. Please choose another file.",
				shadowOf(tooLarge).getMessage().toString());
		// The positive button of the too-large dialog reopens the chooser instead of flashing.
		click(tooLarge, AlertDialog.BUTTON_POSITIVE);
		assertEquals(FileChooser.class.getName(),
				shadowOf(gui).getNextStartedActivityForResult().intent.getComponent().getClassName());
		assertFalse(gui.flashButton.isEnabled());
	}

	@Test
	public void largeZipOnHtcIsInspectedAsRom() throws Exception {
		FlashImageGUI gui = detected("jewel");
		// A zip over 40 MB on the HTC phone is treated as a ROM whose boot image alone can be
		// flashed.
		pick(gui, romZip("rom.zip", "boot.img", "system/lib/modules/prima_wlan.ko"));
		AlertDialog rom = (AlertDialog) latestDialog();
		assertEquals("rom.zip (41.9 MB) is too large to be a kernel zip. It looks like a ROM. "
				+ "Flash only the boot image from rom.zip?", shadowOf(rom).getMessage().toString());
		// Yes starts indexing in the background, and waitForTask lets it finish.
		click(rom, AlertDialog.BUTTON_POSITIVE);
		waitForTask(gui);

		assertEquals(View.VISIBLE, gui.zipTypeView.getVisibility());
		// The ROM's boot image is reported as the kernel, so the kernel radio is checked and Flash
		// enabled.
		assertEquals("Type of Zip File Selected: Kernel" + NL + "kernel detected inside zip at: boot.img",
				gui.zipTypeView.getText().toString());
		assertTrue(gui.kernelRadio.isChecked());
		assertTrue(gui.flashButton.isEnabled());
		// ROM mode extracts only the boot image and the modules, not the rest of the ROM.
		assertTrue(new File(gui.homeDir, "zip/boot.img").isFile());
		assertTrue(new File(gui.homeDir, "zip/system/lib/modules/prima_wlan.ko").isFile());
		assertFalse(new File(gui.homeDir, "zip/system/app/Filler.apk").exists());
	}

	@Test
	public void zipTypeIsFoundAndMissingRequiredEntryIsNamed() throws Exception {
		FlashImageGUI gui = detected("jewel");
		// A recovery zip. The busybox entry shows that entries outside recovery are not extracted.
		File recovery = zip("recovery.zip", "recovery.img", "system/bin/busybox");
		pick(gui, recovery);
		waitForTask(gui);
		assertEquals(View.VISIBLE, gui.zipTypeView.getVisibility());
		assertEquals("Type of Zip File Selected: Recovery" + NL + "recovery.img detected inside zip at: recovery.img",
				gui.zipTypeView.getText().toString());
		assertTrue(gui.recoveryRadio.isChecked());
		assertEquals("recovery.img", read(new File(gui.homeDir, "zip/recovery.img")));
		// Recovery mode extracts only the recovery entries.
		assertFalse(new File(gui.homeDir, "zip/system/bin/busybox").exists());

		// A kernel zip without the prima_wlan module is rejected. The dialog names that missing
		// entry, Flash goes disabled and nothing from the zip is extracted.
		File kernel = zip("kernel.zip", "kernel/zImage");
		pick(gui, kernel);
		waitForTask(gui);
		assertEquals("The zip file " + kernel.getAbsolutePath() + " is not valid: system/lib/modules/prima_wlan is missing.",
				shadowOf((AlertDialog) latestDialog()).getMessage().toString());
		assertFalse(gui.flashButton.isEnabled());
		assertTrue(gui.zipTypeView.getText().toString().contains("Error"));
		assertFalse(new File(gui.homeDir, "zip/kernel/zImage").exists());
	}

	@Test
	public void imageNameChoosesTheFlashMode() throws Exception {
		FlashImageGUI gui = detected("jewel");
		// A name containing recovery.img picks recovery (flashMode 3); a zImage picks kernel
		// (flashMode 1).
		pick(gui, file("twrp-recovery.img", new byte[8]));
		assertTrue(gui.recoveryRadio.isChecked());
		assertEquals(3, FlashImageGUI.flashMode);
		pick(gui, file("zImage", new byte[8]));
		assertTrue(gui.kernelRadio.isChecked());
		assertEquals(1, FlashImageGUI.flashMode);

		// Recovery is selected by hand first, to show that the boot-image prompt switches the
		// choice back to kernel.
		gui.recoveryRadio.performClick();
		File boot = file("boot-custom.img", new byte[8]);
		pick(gui, boot);
		AlertDialog onlyBoot = (AlertDialog) latestDialog();
		assertEquals("boot-custom.img looks like a ROM. Flash only its boot.img?",
				shadowOf(onlyBoot).getMessage().toString());
		click(onlyBoot, AlertDialog.BUTTON_POSITIVE);
		assertTrue(gui.kernelRadio.isChecked());
		assertEquals(1, FlashImageGUI.flashMode);
		assertTrue(gui.zipSelectedFlag);
		assertTrue(gui.flashButton.isEnabled());

		// Picking the same file again and answering No reopens the chooser and leaves Flash
		// disabled.
		pick(gui, boot);
		click((AlertDialog) latestDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(FileChooser.class.getName(),
				shadowOf(gui).getNextStartedActivityForResult().intent.getComponent().getClassName());
		assertFalse(gui.flashButton.isEnabled());
	}

	// Rules the jobs rest on.

	@Test
	public void fileNameCheckIsCaseSensitiveOnHtcOnly() throws Exception {
		FlashImageGUI htc = detected("jewel");
		// On HTC the upper-case ROM.ZIP is refused. A0001 accepts the same name with no toast and
		// enables Flash.
		pick(htc, file("ROM.ZIP", new byte[4]));
		assertEquals(htc.getString(R.string.fileNameInvalidEVO4GLTE), ShadowToast.getTextOfLatestToast());
		assertFalse(htc.flashButton.isEnabled());

		FlashImageGUI onePlus = detected("A0001");
		ShadowToast.reset();
		pick(onePlus, file("ROM.ZIP", new byte[4]));
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		assertTrue(onePlus.flashButton.isEnabled());
	}

	@Test
	public void exactly40MbIsNotTooLarge() throws Exception {
		FlashImageGUI gui = detected("jewel");
		// 41943040 bytes, exactly 40 MB, passes: only sizes strictly above it are too large, and
		// no dialog appears.
		pick(gui, sparse("recovery-40.img", 41943040));
		assertTrue(gui.recoveryRadio.isChecked());
		assertEquals(null, latestDialog());
	}

	@Test
	public void sizeIsShownInDecimalUnits() throws Exception {
		FlashImageGUI gui = detected("jewel");
		pick(gui, file("small.txt", new byte[999]));
		// Dialog 11 is the too-large message. Showing it directly checks the size text for small
		// files: 999 stays in bytes, and 1500 becomes 1.5 kB.
		gui.showDialog(11);
		assertEquals("small.txt (999 B) is too large to flash. Please choose another file.",
				shadowOf((AlertDialog) latestDialog()).getMessage().toString());
		// Robolectric's showDialog prepares a managed dialog only when it creates it.
		gui.removeDialog(11);
		pick(gui, file("medium.txt", new byte[1500]));
		gui.showDialog(11);
		assertEquals("medium.txt (1.5 kB) is too large to flash. Please choose another file.",
				shadowOf((AlertDialog) latestDialog()).getMessage().toString());
	}

	@Test
	public void firstMissingRequiredEntryIsNamedAndDtbIsNoImage() throws Exception {
		FlashImageGUI gui = detected("jewel");
		// The only entry is boot.img-dtb, which does not count as an image. The first required
		// entry, ".img", is therefore reported missing.
		File boot = zip("boot.zip", "boot.img-dtb");
		pick(gui, boot);
		waitForTask(gui);
		assertEquals("The zip file " + boot.getAbsolutePath() + " is not valid: .img is missing.",
				shadowOf((AlertDialog) latestDialog()).getMessage().toString());
	}

	@Test
	public void anyKernelZipListsSystemKernelImagesAndModules() throws Exception {
		FlashImageGUI gui = detected("jewel");
		// An AnyKernel zip with zImage and dt.img under kernel/ and files under system/. It also
		// holds META-INF and README entries, which must not be extracted.
		pick(gui, zip("anykernel.zip", "kernel/zImage", "system/lib/modules/prima_wlan.ko",
				"system/etc/init.d/99tweak", "kernel/dt.img", "META-INF/com/google/android/update-binary", "README.txt"));
		waitForTask(gui);
		assertEquals("Type of Zip File Selected: Anykernel" + NL + "kernel detected inside zip at: kernel/zImage",
				gui.zipTypeView.getText().toString());
		// modulesArray holds only entries under system/lib/modules, while systemZipFiles holds
		// every system/ entry, both in zip order.
		assertEquals(Arrays.asList("system/lib/modules/prima_wlan.ko"), Arrays.asList(gui.modulesArray));
		assertEquals(Arrays.asList("system/lib/modules/prima_wlan.ko", "system/etc/init.d/99tweak"),
				Arrays.asList(gui.systemZipFiles));
		for (String extracted : new String[] {"kernel/zImage", "system/lib/modules/prima_wlan.ko",
				"system/etc/init.d/99tweak", "kernel/dt.img"}) {
			assertEquals(extracted, read(new File(gui.homeDir, "zip/" + extracted)));
		}
		assertFalse(new File(gui.homeDir, "zip/README.txt").exists());
		assertFalse(new File(gui.homeDir, "zip/META-INF").exists());
	}

	@Test
	public void extractionStaysInsideTheZipFolder() throws Exception {
		FlashImageGUI gui = detected("jewel");
		// Entries whose ../ would land outside homeDir/zip are skipped. That includes ../zipx,
		// whose path merely begins with the same letters as zip; the plain recovery.img still
		// extracts.
		pick(gui, zip("recovery.zip", "../recovery-evil.img", "../zipx/recovery.img", "recovery.img"));
		waitForTask(gui);
		assertFalse(new File(gui.homeDir, "recovery-evil.img").exists());
		assertFalse(new File(gui.homeDir, "zipx/recovery.img").exists());
		assertTrue(new File(gui.homeDir, "zip/recovery.img").isFile());
	}

	/** detected() can return on the "Detecting device…" placeholder; wait for the phone's setup. */
	/** The rows of the chooser as the user reads them: name / details. */
	private static List<String> rows(FileChooser chooser) {
		ListView list = chooser.getListView();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row view is built by the adapter itself and read as "name / details", as the
			// user sees it.
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.TextView01)).getText() + " / "
					+ ((TextView) row.findViewById(R.id.TextView02)).getText());
		}
		return rows;
	}

	private static void write(File f, int size) throws Exception {
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[size]);
		out.close();
	}

	private static String read(File f) throws Exception {
		return new String(java.nio.file.Files.readAllBytes(f.toPath()), "UTF-8");
	}

	private static File sparse(String name, long size) throws Exception {
		File f = file(name, new byte[0]);
		RandomAccessFile raf = new RandomAccessFile(f, "rw");
		// setLength gives the file its size without writing the bytes, so a 40 MB image is cheap
		// to make.
		raf.setLength(size);
		raf.close();
		return f;
	}

	/** A zip of the given small entries plus a stored filler that takes it over 40 MB. */
	private static File romZip(String name, String... entries) throws Exception {
		// zip(name) with no entries only creates the file, which this stream then rewrites.
		File f = zip(name);
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f));
		for (String entry : entries) {
			// putNextEntry closes the previous entry, so no closeEntry is needed between entries.
			out.putNextEntry(new ZipEntry(entry));
			out.write(entry.getBytes("UTF-8"));
		}
		byte[] zeros = new byte[1 << 20];
		CRC32 crc = new CRC32();
		// A STORED entry needs its size and CRC before its data. So the CRC of 41943041 zero bytes
		// is computed first in 1 MiB chunks: 40 full chunks, then one of 1 byte.
		for (int left = OVER_40_MB; left > 0; left -= zeros.length) {
			crc.update(zeros, 0, Math.min(left, zeros.length));
		}
		ZipEntry filler = new ZipEntry("system/app/Filler.apk");
		filler.setMethod(ZipEntry.STORED);
		filler.setSize(OVER_40_MB);
		filler.setCrc(crc.getValue());
		out.putNextEntry(filler);
		// The same zeros are then written as the entry's data, taking the zip over 40 MB so the
		// app treats it as a ROM.
		for (int left = OVER_40_MB; left > 0; left -= zeros.length) {
			out.write(zeros, 0, Math.min(left, zeros.length));
		}
		out.close();
		return f;
	}
}
