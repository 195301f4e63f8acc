/*
 * Dialog button handler that reports a confirmation through the activity's Analytics tracker.
 */
package com.solmeno.flashimagegui;

import android.content.DialogInterface;

import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.MapBuilder;

/**
 * Records a confirm event under romMultipleBootImgsKey and starts no work.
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
    // The event action is the localized confirmYes text, the label is the literal string "null"
    // and the value is 0.
    gui.tracker.send(MapBuilder.createEvent(FlashImageGUI.romMultipleBootImgsKey, gui.getString(R.string.confirmYes), "null", 0L).build());
    // Asks the Analytics service to dispatch queued hits now.
    GAServiceManager.getInstance().dispatchLocal();
    }
}
