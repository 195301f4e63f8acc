package com.solmeno.flashimagegui;

import android.content.DialogInterface;

/**
 * DialogInterface.OnClickListener which handles the Update Later choice. (An onClick override.)
 *
 */
final class UpdateLaterListener implements DialogInterface.OnClickListener {

	// Unpack the activity reference into a field for in-class references.
	final FlashImageGUI activity;

	// Constructor.
	UpdateLaterListener(FlashImageGUI activity) { this.activity = activity; }

	/**
	 * Two tracker calls, first the offered updateVersion, then the appUpdateLater choice. Unlike
	 * UpdateLaterRefreshListener, nothing continues into prepareAfterUpdateLater.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int id) {
    	activity.tracker.a(com.google.analytics.tracking.android.au.a(FlashImageGUI.appUpdateCurrentVersionKey, activity.currentAppVersion, "null", 0l).a());
    	activity.tracker.a(com.google.analytics.tracking.android.au.a(FlashImageGUI.appUpdateActionKey, activity.getString(R.string.appUpdateLater), "null", 0l).a());
    	com.google.analytics.tracking.android.w.a().c();
	}
}
