package com.solmeno.flashimagegui;

import android.content.DialogInterface;

import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.MapBuilder;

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
	 * FlashOnlyBootImgListener, nothing continues into setZipSelected.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int id) {
    	activity.tracker.send(MapBuilder.createEvent(FlashImageGUI.appUpdateCurrentVersionKey, activity.currentAppVersion, "null", 0l).build());
    	activity.tracker.send(MapBuilder.createEvent(FlashImageGUI.appUpdateActionKey, activity.getString(R.string.appUpdateLater), "null", 0l).build());
    	GAServiceManager.getInstance().dispatchLocal();
	}
}
