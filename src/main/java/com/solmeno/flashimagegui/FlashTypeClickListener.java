/*
 * Sets the static FlashImageGUI.flashMode from the checked radio (1 kernel, 2 logo, 3 recovery),
 * then refreshes the checkboxes and shows a short toast.
 */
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
	 * Every radio is tested on each click, whichever view was clicked. Nothing changes when none
	 * is checked.
	 */
	public final void onClick(View view)
	{
		// Kernel
		if (this.gui.kernelRadio.isChecked())
		{
			FlashImageGUI.flashMode = 1;
			FlashImageGUI.refreshCheckboxes();
			this.gui.showShortToast("Flash Kernel Selected");
		}

		// Logo
		if (this.gui.logoRadio.isChecked())
		{
			FlashImageGUI.flashMode = 2;
			FlashImageGUI.refreshCheckboxes();
			this.gui.showShortToast("Flash Logo Selected");
		}

		// Recovery
		if (this.gui.recoveryRadio.isChecked())
		{
			FlashImageGUI.flashMode = 3;
			FlashImageGUI.refreshCheckboxes();
			this.gui.showShortToast("Flash Recovery Selected");
		}

	}
}
