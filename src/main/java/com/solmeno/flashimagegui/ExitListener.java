package com.solmeno.flashimagegui;

import android.content.DialogInterface;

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
    	activity.tracker.a(com.google.analytics.tracking.android.au.a(FlashImageGUI.noRootDialogKey, "Exit", "null", 0l).a());
    	com.google.analytics.tracking.android.w.a().c();
		activity.finish();
	}
}
