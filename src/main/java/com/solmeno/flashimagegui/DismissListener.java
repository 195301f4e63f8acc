package com.solmeno.flashimagegui;

import android.content.DialogInterface;

import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.MapBuilder;

/**
 * DialogInterface.OnClickListener that records a dismissal and sends the tracking data. (An onClick override.)
 *
 */
final class DismissListener implements DialogInterface.OnClickListener {

	// Unpack the activity reference into a field for in-class references.
	final FlashImageGUI activity;

	// Constructor.
	DismissListener(FlashImageGUI activity) { this.activity = activity; }

	/**
	 * Only analytics calls with romFileSizeTooLargeKey and confirmNo. No activity state changes; the
	 * dialog closes by default button dismissal.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int id) {
    	activity.tracker.send(MapBuilder.createEvent(FlashImageGUI.romFileSizeTooLargeKey, activity.getString(R.string.confirmNo), "null", 0l).build());
    	GAServiceManager.getInstance().dispatchLocal();
	}
}
