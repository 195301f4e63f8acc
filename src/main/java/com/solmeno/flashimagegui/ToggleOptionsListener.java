package com.solmeno.flashimagegui;

import android.view.View;

/**
 * Applies the current states of both option checkboxes on any click; those static checkboxes must
 * exist before a click arrives.
 */
final class ToggleOptionsListener implements android.view.View.OnClickListener {

	final FlashImageGUI gui;
	FlashImageGUI activity;
	
		public ToggleOptionsListener(
				com.solmeno.flashimagegui.FlashImageGUI flashimagegui,
				com.solmeno.flashimagegui.FlashImageGUI flashimagegui1) {
			super();
			gui = flashimagegui;
			activity = flashimagegui1;
		}

		public final void onClick(View v)
        {
            FlashImageGUI.setCheckboxes(FlashImageGUI.dalvikCheckBox.isChecked(), FlashImageGUI.cacheCheckBox.isChecked());
        }
}
