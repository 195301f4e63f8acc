package com.solmeno.flashimagegui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.MapBuilder;

/**
 * DialogInterface.OnClickListener which launches the AllAboutRoot app page. (An onClick override.)
 *
 */
final class AllAboutRootLinkListener implements DialogInterface.OnClickListener {

	// Unpack the activity reference into a field for in-class references.
	final FlashImageGUI activity;

	// Constructor.
	AllAboutRootLinkListener(FlashImageGUI activity) { this.activity = activity; }

	/**
	 * Counted under noRootDialogKey with label "AAR". The activity finishes whether or not the market
	 * link opens.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int id) {
    	activity.tracker.send(MapBuilder.createEvent(FlashImageGUI.noRootDialogKey, "AAR", "null", 0l).build());
    	GAServiceManager.getInstance().dispatchLocal();
    	String url = activity.getString(R.string.allAboutRootMarketLink);
    	Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    	// Any launch failure, such as ActivityNotFoundException when nothing handles ACTION_VIEW,
    	// is swallowed so finish() below still runs.
    	try {
    		activity.startActivity(i);
    	} catch (Exception e) {}
    	activity.finish();
	}
}
