package com.solmeno.flashimagegui;

import android.content.DialogInterface;

import com.google.analytics.tracking.android.MapBuilder;

/**
 * DialogInterface.OnClickListener which starts the standard flash task after confirmation. (An onClick override.)
 *
 */
final class ConfirmFlashListener implements DialogInterface.OnClickListener {

	// Unpack the activity reference into a field for in-class references.
	final FlashImageGUI activity;

	// Constructor.
	ConfirmFlashListener(FlashImageGUI activity) { this.activity = activity; }

	/**
	 * Always starts plain FlashImageTask, with no flashDevice, flashMode or zipSelectedFlag check,
	 * unlike FlashStartListener.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
    	activity.tracker.send(MapBuilder.createEvent(FlashImageGUI.confirmBootLogoKey, activity.getString(R.string.confirmYes), "null", 0l).build());
		activity.zipTask = new FlashImageTask(activity).execute();
	}
}
