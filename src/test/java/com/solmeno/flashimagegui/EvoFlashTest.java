/*
 * Flashes a kernel zip and then a boot.img zip on one detected device, in that order. The kernel
 * run must go through an EvoFlashTask. The rebuilt boot partition must keep its full cmdline and
 * take the zip's kernel, and the zip's modules must be copied into the phone tree.
 */
package com.solmeno.flashimagegui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import org.junit.Test;

import java.io.File;

public class EvoFlashTest extends AppTestBase {
	/**
	 * The value holds a space, so the cmdline assertion fails if the cmdline is cut at its first
	 * word.
	 */
	private static final String CMDLINE = "console=ttyMSM0 androidboot.hardware=supersonic";

	/** An EVO kernel zip is flashed into the dumped boot image, keeping its multi-word cmdline whole. */
	@Test
	public void evoKernelFlashRebuildsTheBootImageWithItsCmdline() throws Exception {
		FlashImageGUI gui = detected("jewel");
		gui.flashDevice = 2;
		gui.setupEvoDevice();
		File boot = bootImage("dev/mtd/boot", CMDLINE);

		pick(gui, zip("evo-kernel.zip", "kernel/zImage", "system/lib/modules/bcm4329.ko", "system/lib/modules/sequans_sdio.ko"));
		waitForTask(gui);
		gui.flashButton.performClick();
		idle();
		((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// This is checked between the two waits, while zipTask still holds the task that the
		// positive button started.
		assertTrue(gui.zipTask instanceof EvoFlashTask);
		waitForTask(gui);

		assertEquals(gui.getString(R.string.GAESuccess), ((android.widget.TextView) gui.findViewById(R.id.flashResults)).getText().toString().split("\n")[0]);
		assertEquals(CMDLINE, cmdlineOf(boot));
		assertEquals("kernel/zImage", kernelOf(boot));
		// The module file's presence under PHONE shows the zip's system entries were copied, not
		// only the kernel.
		assertTrue(new File(PHONE, "system/lib/modules/sequans_sdio.ko").exists());

		// A boot.img zip has no flash step on the EVO; its task still ends the root shell and finishes.
		pick(gui, zip("evo-boot.zip", "boot.img"));
		waitForTask(gui);
		flash(gui);
	}
}
