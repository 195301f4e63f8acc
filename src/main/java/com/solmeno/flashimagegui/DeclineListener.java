package com.solmeno.flashimagegui;

import android.content.DialogInterface;

/**
 * DialogInterface.OnClickListener which records a declined confirmation. (An onClick override.)
 *
 */
final class DeclineListener implements DialogInterface.OnClickListener {

	// Unpack the activity reference into a field for in-class references.
	final FlashImageGUI activity;

	// Constructor.
	DeclineListener(FlashImageGUI activity) { this.activity = activity; }

	/**
	 * Only the tracker call with followUpConfirmCategory and confirmNo; unlike the reboot
	 * listeners, w.a().c() is not called afterwards.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int id) {
    	activity.tracker.a(com.google.analytics.tracking.android.au.a(FlashImageGUI.confirmBootLogoKey, activity.getString(R.string.confirmNo), "null", 0l).a());
    	// Nothing else to do
	}
}
