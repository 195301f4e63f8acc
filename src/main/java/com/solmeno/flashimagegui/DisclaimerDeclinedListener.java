/*
 * Handles a declined disclaimer by storing false, reporting it to Analytics and closing the
 * activity.
 */
package com.solmeno.flashimagegui;

import android.content.DialogInterface;

import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.MapBuilder;

final class  DisclaimerDeclinedListener implements android.content.DialogInterface.OnClickListener {

	final FlashImageGUI gui;
	
	DisclaimerDeclinedListener(FlashImageGUI flashimagegui) {
		super();
		gui = flashimagegui;
	}

	public final void onClick(DialogInterface dialogInterface, int i)
    {
    	// Written through the shared editor, so loadPreferences must already have run.
    	Preferences.setDisclaimerAccepted(false);
    	// The event label is the stored choice, "false".
    	gui.tracker.send(MapBuilder.createEvent(FlashImageGUI.disclaimerDialogKey, Boolean.toString(Preferences.disclaimerAccepted), "null", 0L).build());
    	GAServiceManager.getInstance().dispatchLocal();
    	// Closes the activity only after the choice is committed and the event dispatched.
    	gui.finish();
    }
}
