package com.solmeno.flashimagegui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.Test;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

public class EvoFlashTest extends AppTestBase {
	private static final String CMDLINE = "console=ttyMSM0 androidboot.hardware=supersonic";

	/** An EVO kernel zip is flashed into the dumped boot image, keeping its multi-word cmdline whole. */
	@Test
	public void evoKernelFlashRebuildsTheBootImageWithItsCmdline() throws Exception {
		FlashImageGUI gui = detected("jewel");
		gui.flashDevice = 2;
		gui.setupEvoDevice();
		File kernel = file("old-zImage", new byte[] {1, 2, 3});
		File ramdisk = file("ramdisk.gz", new byte[] {4, 5});
		new File(PHONE, "dev/mtd").mkdirs();
		Process make = new ProcessBuilder("mkbootimg", "--kernel", kernel.getPath(), "--ramdisk", ramdisk.getPath(),
				"--cmdline", CMDLINE, "--base", "0x20000000", "-o", new File(PHONE, "dev/mtd/boot").getPath()).start();
		assertEquals(0, make.waitFor());

		pick(gui, zip("evo-kernel.zip", "kernel/zImage", "system/lib/modules/bcm4329.ko", "system/lib/modules/sequans_sdio.ko"));
		waitForTask(gui);
		gui.flashButton.performClick();
		idle();
		((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(gui.zipTask instanceof EvoFlashTask);
		waitForTask(gui);

		assertEquals(gui.getString(R.string.GAESuccess), ((android.widget.TextView) gui.findViewById(R.id.flashResults)).getText().toString().split("\n")[0]);
		ByteBuffer boot = ByteBuffer.wrap(Files.readAllBytes(new File(PHONE, "dev/mtd/boot").toPath())).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals(CMDLINE, new String(boot.array(), 64, 512, "US-ASCII").replace("\0", ""));
		assertEquals("kernel/zImage", new String(boot.array(), boot.getInt(36), boot.getInt(8), "US-ASCII"));
		assertTrue(new File(PHONE, "system/lib/modules/sequans_sdio.ko").exists());
	}
}
