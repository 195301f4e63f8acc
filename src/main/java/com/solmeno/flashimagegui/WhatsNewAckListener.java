/*
 * Click handler that saves the current app version code as the last what's-new version, then
 * dismisses the given dialog.
 */
package com.solmeno.flashimagegui;

import android.app.Dialog;
import android.view.View;

final class WhatsNewAckListener implements android.view.View.OnClickListener {
	final FlashImageGUI gui;
	final Dialog dialog;
	
	WhatsNewAckListener(FlashImageGUI flashimagegui, Dialog dialog) {
		super();
		gui = flashimagegui;
		this.dialog = dialog;
	}
	
	public final void onClick(View v) {
		Preferences.saveWhatsNewVersion();
        dialog.dismiss();
	}
	
}
