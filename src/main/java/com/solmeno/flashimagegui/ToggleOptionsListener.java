/*
 * Click handler that passes the current states of the shared dalvik and cache checkboxes to
 * FlashImageGUI.setCheckboxes.
 */
package com.solmeno.flashimagegui;

import android.view.View;

final class ToggleOptionsListener implements android.view.View.OnClickListener {

	final FlashImageGUI gui;
	FlashImageGUI activity;
	
		public ToggleOptionsListener(
				FlashImageGUI gui,
				FlashImageGUI activity) {
			super();
			this.gui = gui;
			this.activity = activity;
		}

		public final void onClick(View v)
        {
            // Reads the static checkboxes, so they must be created before any click.
            FlashImageGUI.setCheckboxes(FlashImageGUI.dalvikCheckBox.isChecked(), FlashImageGUI.cacheCheckBox.isChecked());
        }
}
