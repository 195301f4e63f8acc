package com.solmeno.flashimagegui;

import android.content.DialogInterface;
import android.content.Intent;

import com.google.analytics.tracking.android.MapBuilder;

/**
 * DialogInterface.OnClickListener which opens the built-in file chooser. (An onClick override.)
 *
 */
final class ChooseFileListener implements DialogInterface.OnClickListener {

	// Unpack the activity reference into a field for in-class references.
	final FlashImageGUI activity;

	// Constructor.
	ChooseFileListener(FlashImageGUI activity) { this.activity = activity; }

	/**
	 * The label is refreshLabel when set, else "True". No dispatchLocal() call follows here. flashButton
	 * is disabled before FileChooser opens and is not re-enabled in this listener.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (activity.refreshLabel != null) {
			activity.tracker.send(MapBuilder.createEvent(FlashImageGUI.fileSizeTooLargeKey, activity.refreshLabel, "null", 0l).build());
		}
		else {
			activity.tracker.send(MapBuilder.createEvent(FlashImageGUI.fileSizeTooLargeKey, "True", "null", 0l).build());
		}
		activity.flashButton.setEnabled(false);
	    Intent intent = new Intent(activity, FileChooser.class);
	    activity.startActivityForResult(intent, 0);
	}
}
