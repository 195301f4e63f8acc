/*
 * Handles the update-from-market choice in a dialog: it records two analytics events, the current
 * app version and then the market action, dispatches them, and opens the market link from
 * resources.
 */
package com.solmeno.flashimagegui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

/**
 * DialogInterface.OnClickListener that handles Market update trigger. (An onClick override.)
 *
 */
final class UpdateMarketListener implements DialogInterface.OnClickListener {

	// Unpack the activity reference into a field for in-class references.
	final FlashImageGUI activity;

	// Constructor.
	UpdateMarketListener(FlashImageGUI activity) { this.activity = activity; }

	@Override
	public final void onClick(DialogInterface dialog, int id) {
    	// The version event is sent before the action event, in the same order UpdateLaterListener
    	// uses.
    	activity.tracker.send(MapBuilder.createEvent(FlashImageGUI.appUpdateCurrentVersionKey, activity.currentAppVersion, "null", 0l).build());
    	activity.tracker.send(MapBuilder.createEvent(FlashImageGUI.appUpdateActionKey, activity.getString(R.string.appUpdateMarket), "null", 0l).build());
    	GAServiceManager.getInstance().dispatchLocal();
		String url = activity.getString(R.string.androidMarketLink);
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// If no installed app can view the link, startActivity throws; the exception is dropped,
		// and the user stays in this activity.
		try {
			activity.startActivity(i);
		} catch (Exception e) {}
	}
}
