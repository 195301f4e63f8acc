package com.solmeno.flashimagegui;

import android.content.Intent;
import android.view.View;

import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.MapBuilder;

/**
 * View.OnClickListener which fires up the built-in file browser. (An onClick override.)
 *
 */
final class BrowseFileListener implements View.OnClickListener {

	// Unpack the activity reference into a field for in-class references.
	final FlashImageGUI activity;

	// Constructor.
	BrowseFileListener(FlashImageGUI activity) { this.activity = activity; }

	/**
	 * Request code 0 comes back to the activity's onActivityResult; ChooseFileListener and
	 * ChooseFileNoRefreshListener use the same code.
	 */
	@Override
	public final void onClick(View view) {
		activity.tracker.send(MapBuilder.createEvent(FlashImageGUI.buttonClickedKey, activity.getString(R.string.btnBrowse), "null", 0l).build());
		GAServiceManager.getInstance().dispatchLocal();
		Intent intent = new Intent(activity, FileChooser.class);
		activity.startActivityForResult(intent, 0);
	}
}
