package com.solmeno.flashimagegui;

import android.content.DialogInterface;

import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.MapBuilder;

/**
 * DialogInterface.OnClickListener which reboots the phone. (An onClick override.)
 *
 */
final class RebootStandardConfirmListener implements DialogInterface.OnClickListener {

	// Unpack the activity reference into a field for in-class references.
	final FlashImageGUI activity;

	// Constructor.
	RebootStandardConfirmListener(FlashImageGUI activity) { this.activity = activity; }

	/**
	 * Same steps as RebootStandardListener. Analytics calls come before reboot("standard") so they
	 * run before the reboot is requested.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.tracker.send(MapBuilder.createEvent(FlashImageGUI.confirmRebootKey, activity.getString(R.string.confirmYes), "null", 0l).build());
    	// send GA tracking data
		GAServiceManager.getInstance().dispatchLocal();
		// reboot normally
		activity.rebootDevice("standard");
	}
}
