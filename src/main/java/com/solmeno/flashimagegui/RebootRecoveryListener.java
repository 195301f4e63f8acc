package com.solmeno.flashimagegui;

import android.content.DialogInterface;

import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.MapBuilder;

/**
 * DialogInterface.OnClickListener which reboots the phone into recovery (An onClick override.)
 *
 */
final class RebootRecoveryListener implements DialogInterface.OnClickListener {

	// Unpack the activity reference into a field for in-class references.
	final FlashImageGUI activity;

	// Constructor.
	RebootRecoveryListener(FlashImageGUI activity) { this.activity = activity; }

	/**
	 * Order: both analytics calls precede reboot("recovery"), so they have run before the reboot
	 * is requested.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
    	activity.tracker.send(MapBuilder.createEvent(FlashImageGUI.confirmRebootKey, activity.getString(R.string.confirmRebootRecoveryAgree), "null", 0L).build());
    	// send GA tracking data
    	GAServiceManager.getInstance().dispatchLocal();
    	// reboot into recovery
    	activity.rebootDevice("recovery");
	}
}
