package com.solmeno.flashimagegui;

import android.content.DialogInterface;

import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.MapBuilder;

/**
 * DialogInterface.OnClickListener which skips the reboot and shows a warning. (An onClick override.)
 *
 */
final class SkipRebootListener implements DialogInterface.OnClickListener {

	// Unpack the activity reference into a field for in-class references.
	final FlashImageGUI activity;

	// Constructor.
	SkipRebootListener(FlashImageGUI activity) { this.activity = activity; }

	/**
	 * Both analytics calls run before the noRebootWarning text is shown. Same steps as
	 * SkipRebootAltListener; nothing here requests a reboot.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.tracker.send(MapBuilder.createEvent(FlashImageGUI.confirmRebootKey, activity.getString(R.string.confirmNo), "null", 0l).build());
		GAServiceManager.getInstance().dispatchLocal();
		activity.showLongToast(activity.getString(R.string.noRebootWarning));
	}
}
