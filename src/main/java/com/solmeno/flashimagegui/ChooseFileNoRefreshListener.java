package com.solmeno.flashimagegui;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * DialogInterface.OnClickListener that opens the file chooser without a refresh. (An onClick override.)
 *
 */
final class ChooseFileNoRefreshListener implements DialogInterface.OnClickListener {

	// Unpack the activity reference into a field for in-class references.
	final FlashImageGUI activity;

	// Constructor.
	ChooseFileNoRefreshListener(FlashImageGUI activity) { this.activity = activity; }

	/**
	 * Reports "False" under refreshCategory. Unlike ChooseFileListener, it calls
	 * prepareFileChooser before FileChooser starts, and flashButton stays disabled here.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int id) {
    	activity.tracker.a(com.google.analytics.tracking.android.au.a(FlashImageGUI.flashOnlyBootImgKey, "False", "null", 0l).a());
    	com.google.analytics.tracking.android.w.a().c();
		activity.flashButton.setEnabled(false);
    	activity.prepareFileChooser();
	    Intent intent = new Intent(activity, FileChooser.class);
	    activity.startActivityForResult(intent, 0);
	}
}
