package com.solmeno.flashimagegui;

import android.content.DialogInterface;

/**
 * DialogInterface.OnClickListener that handles update later click. (An onClick override.)
 *
 */
final class UpdateLaterRefreshListener implements DialogInterface.OnClickListener {

	// Unpack the activity reference into a field for in-class references.
	final FlashImageGUI activity;

	// Constructor.
	UpdateLaterRefreshListener(FlashImageGUI activity) { this.activity = activity; }

	/**
	 * The refresh label is refreshLabel when set, else "True". Order: tracking and w.a().c() come
	 * first, then prepareAfterUpdateLater before continueAfterUpdateLater.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
    	activity.tracker.a(com.google.analytics.tracking.android.au.a(FlashImageGUI.appUpdateActionKey, activity.getString(R.string.appUpdateLater), "null", 0l).a());
		if (activity.refreshLabel != null) {
			activity.tracker.a(com.google.analytics.tracking.android.au.a(FlashImageGUI.flashOnlyBootImgKey, activity.refreshLabel, "null", 0l).a());
		}
		else {
			activity.tracker.a(com.google.analytics.tracking.android.au.a(FlashImageGUI.flashOnlyBootImgKey, "True", "null", 0l).a());
		}
		com.google.analytics.tracking.android.w.a().c();
		FlashImageGUI.setZipSelected(activity);
		activity.setupKernelFlash();
	}
}
