package com.solmeno.flashimagegui;

import android.content.DialogInterface;

import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.MapBuilder;

/**
 * DialogInterface.OnClickListener which disables the option and closes the app. (An onClick override.)
 *
 */
final class DisableOptionExitListener implements DialogInterface.OnClickListener {

	// Unpack the activity reference into a field for in-class references.
	final FlashImageGUI activity;

	// Constructor.
	DisableOptionExitListener(FlashImageGUI activity) { this.activity = activity; }

	/**
	 * Order: setNandUnlocked(false) comes before the tracker call, so the reported value is read
	 * after the change. finish() comes last.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// disable the option
		Preferences.setNandUnlocked(false);
		
		// send GA tracking data
		activity.tracker.send(MapBuilder.createEvent(FlashImageGUI.nandUnlockKey, Boolean.toString(Preferences.nandUnlocked), "null", 0l).build());
		GAServiceManager.getInstance().dispatchLocal();
		
		// close the app down
		activity.finish();
	}
}
