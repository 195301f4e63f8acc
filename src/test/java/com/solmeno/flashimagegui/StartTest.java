package com.solmeno.flashimagegui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class StartTest extends AppTestBase {
	@Test
	public void supportedPhoneGetsItsSetup() throws Exception {
		FlashImageGUI gui = detected("jewel");
		assertEquals("Supported EVO 4G LTE detected", gui.deviceModelView.getText().toString());
		assertTrue(new File(gui.homeDir, "evo_flash_image").canExecute());
	}
}
