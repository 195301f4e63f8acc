package com.solmeno.flashimagegui;

import android.content.DialogInterface;

/**
 * DialogInterface.OnClickListener which reboots the phone.
 * (An onClick override.)
 *
 */
final class RebootStandardListener implements DialogInterface.OnClickListener {

	// Unpack the activity reference into a field for in-class references.
	final FlashImageGUI activity;

	// Constructor.
	RebootStandardListener(FlashImageGUI activity) { this.activity = activity; }

	/**
	 * Order: both analytics calls precede reboot("standard"), so they have run before the reboot
	 * is requested.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
    	activity.tracker.a(com.google.analytics.tracking.android.au.a(FlashImageGUI.confirmRebootKey, activity.getString(R.string.confirmYes), "null", 0L).a());
    	// send GA tracking data
    	com.google.analytics.tracking.android.w.a().c();
    	// reboot normally
    	activity.rebootDevice("standard");
	}
}
