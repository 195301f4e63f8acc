package com.solmeno.flashimagegui;

import android.view.View;

final class FlashTypeClickListener implements View.OnClickListener
{
	final FlashImageGUI	gui;
	FlashImageGUI		activity;

	public FlashTypeClickListener(FlashImageGUI gui, FlashImageGUI mainActivity)
	{
		this.gui = gui;
		this.activity = mainActivity;
	}

	/**
	 * The three checks are independent (1 kernel, 2 logo, 3 recovery). If more than one radio were
	 * checked, the last match, recovery, would win.
	 */
	public final void onClick(View paramView)
	{
		// Kernel
		if (this.gui.kernelRadio.isChecked())
		{
			FlashImageGUI.selectedFlashType = 1;
			FlashImageGUI.refreshFlashType();
			this.gui.showToast("Flash Kernel Selected");
		}

		// Logo
		if (this.gui.logoRadio.isChecked())
		{
			FlashImageGUI.selectedFlashType = 2;
			FlashImageGUI.refreshFlashType();
			this.gui.showToast("Flash Logo Selected");
		}

		// Recovery
		if (this.gui.recoveryRadio.isChecked())
		{
			FlashImageGUI.selectedFlashType = 3;
			FlashImageGUI.refreshFlashType();
			this.gui.showToast("Flash Recovery Selected");
		}

	}
}
