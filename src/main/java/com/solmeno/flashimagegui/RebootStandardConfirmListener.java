package com.solmeno.flashimagegui;

import android.content.DialogInterface;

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
		activity.tracker.a(com.google.analytics.tracking.android.au.a(FlashImageGUI.confirmRebootKey, activity.getString(R.string.confirmYes), "null", 0l).a());
    	// send GA tracking data
		com.google.analytics.tracking.android.w.a().c();
		// reboot normally
		activity.rebootDevice("standard");
	}
}
