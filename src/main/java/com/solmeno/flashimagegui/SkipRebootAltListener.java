package com.solmeno.flashimagegui;

import android.content.DialogInterface;

import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.MapBuilder;

/**
 * DialogInterface.OnClickListener which skips the reboot and shows a warning. (An onClick override.)
 *
 */
final class SkipRebootAltListener implements DialogInterface.OnClickListener {

	// Unpack the activity reference into a field for in-class references.
	final FlashImageGUI activity;

	// Constructor.
	SkipRebootAltListener(FlashImageGUI activity) { this.activity = activity; }

	/**
	 * Same steps as SkipRebootListener. The warning is shown last, after both analytics calls, and
	 * no reboot is requested.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
    	activity.tracker.send(MapBuilder.createEvent(FlashImageGUI.confirmRebootKey, activity.getString(R.string.confirmNo), "null", 0l).build());
    	GAServiceManager.getInstance().dispatchLocal();
    	activity.showLongToast(activity.getString(R.string.noRebootWarning));
	}
}
