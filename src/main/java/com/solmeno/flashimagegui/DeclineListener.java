package com.solmeno.flashimagegui;

import android.content.DialogInterface;

import com.google.analytics.tracking.android.MapBuilder;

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
	 * Only the tracker call with confirmBootLogoKey and confirmNo; unlike the reboot
	 * listeners, dispatchLocal() is not called afterwards.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int id) {
    	activity.tracker.send(MapBuilder.createEvent(FlashImageGUI.confirmBootLogoKey, activity.getString(R.string.confirmNo), "null", 0l).build());
    	// Nothing else to do
	}
}
