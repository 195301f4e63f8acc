package com.solmeno.flashimagegui;

import android.content.DialogInterface;

import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.MapBuilder;

/**
 * DialogInterface.OnClickListener that handles exit button clicks. (An onClick override.)
 *
 */
final class ExitListener implements DialogInterface.OnClickListener {

	// Unpack the activity reference into a field for in-class references.
	final FlashImageGUI activity;

	// Constructor.
	ExitListener(FlashImageGUI activity) { this.activity = activity; }

	/**
	 * Fixed label "Exit" instead of a string resource. Both analytics calls precede finish(), so
	 * they run before the activity closes.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int id) {
    	activity.tracker.send(MapBuilder.createEvent(FlashImageGUI.noRootDialogKey, "Exit", "null", 0l).build());
    	GAServiceManager.getInstance().dispatchLocal();
		activity.finish();
	}
}
