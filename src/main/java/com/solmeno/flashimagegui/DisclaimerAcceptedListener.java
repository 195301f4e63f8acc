/*
 * Handles acceptance of the disclaimer dialog: stores the choice, reports it to Analytics, then
 * calls the activity's clearWorkDirAndSetup.
 */
package com.solmeno.flashimagegui;

import android.content.DialogInterface;

import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.MapBuilder;

final class DisclaimerAcceptedListener implements android.content.DialogInterface.OnClickListener {

	final FlashImageGUI gui;
	
	DisclaimerAcceptedListener(FlashImageGUI flashimagegui) {
		super();
		gui = flashimagegui;
	}

	public final void onClick(DialogInterface dialogInterface, int i)
    {
        // Once accepted, further clicks do nothing, so the event and clearWorkDirAndSetup run
        // only on the first acceptance.
        if (!Preferences.disclaimerAccepted)
        {
        	// Stored first, so the event label below reads "true" and a later loadPreferences sees
        	// the acceptance; loadPreferences must already have run, since the shared editor is
        	// used.
        	Preferences.setDisclaimerAccepted(true);
            
            gui.tracker.send(MapBuilder.createEvent(FlashImageGUI.disclaimerDialogKey, Boolean.toString(Preferences.disclaimerAccepted), "null", 0L).build());
            GAServiceManager.getInstance().dispatchLocal();
            gui.clearWorkDirAndSetup();
        }
    }
}
