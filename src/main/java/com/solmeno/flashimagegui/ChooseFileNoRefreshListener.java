package com.solmeno.flashimagegui;

import android.content.DialogInterface;
import android.content.Intent;

import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.MapBuilder;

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
	 * Reports "False" under flashOnlyBootImgKey. Unlike ChooseFileListener, it calls
	 * prepareFileChooser before FileChooser starts, and flashButton stays disabled here.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int id) {
    	activity.tracker.send(MapBuilder.createEvent(FlashImageGUI.flashOnlyBootImgKey, "False", "null", 0l).build());
    	GAServiceManager.getInstance().dispatchLocal();
		activity.flashButton.setEnabled(false);
    	activity.prepareFileChooser();
	    Intent intent = new Intent(activity, FileChooser.class);
	    activity.startActivityForResult(intent, 0);
	}
}
