package com.solmeno.flashimagegui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.MapBuilder;

/**
 * DialogInterface.OnClickListener for opening RootCheck Pro pages. (An onClick override.)
 *
 */
final class RootCheckProLinkListener implements DialogInterface.OnClickListener {

	// Unpack the activity reference into a field for in-class references.
	final FlashImageGUI activity;

	// Constructor.
	RootCheckProLinkListener(FlashImageGUI activity) { this.activity = activity; }

	/**
	 * Counted under noRootDialogKey with label "RCP". The activity finishes whether or not the link
	 * opens.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int id) {
    	activity.tracker.send(MapBuilder.createEvent(FlashImageGUI.noRootDialogKey, "RCP", "null", 0l).build());
    	GAServiceManager.getInstance().dispatchLocal();
    	String url2 = activity.getString(R.string.rootCheckProLink);
    	Intent i2 = new Intent(Intent.ACTION_VIEW, Uri.parse(url2));
    	// Any launch failure, such as ActivityNotFoundException when nothing handles ACTION_VIEW,
    	// is swallowed so finish() below still runs.
    	try {
    		activity.startActivity(i2);
    	} catch (Exception e) {}
    	activity.finish();
	}
}
