package com.solmeno.flashimagegui;

import android.content.DialogInterface;

/**
 * Records a confirm event under the clear category and starts no work.
 */
final class AnalyticsConfirmListener implements android.content.DialogInterface.OnClickListener {

	final FlashImageGUI gui;
	
	AnalyticsConfirmListener(
			FlashImageGUI flashimagegui) {
		super();
		gui = flashimagegui;
	}

	public final void onClick(DialogInterface dialogInterface, int i)
    {
    gui.tracker.a(com.google.analytics.tracking.android.au.a(FlashImageGUI.romMultipleBootImgsKey, gui.getString(R.string.confirmYes), "null", 0L).a());
    com.google.analytics.tracking.android.w.a().c();
    }
}
