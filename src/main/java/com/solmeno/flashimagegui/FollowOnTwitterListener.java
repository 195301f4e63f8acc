/*
 * Opens the follow link from the string resources in whatever app handles a view intent.
 */
package com.solmeno.flashimagegui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * View.OnClickListener of the what's-new dialog's follow button: opens the follow link.
 */
final class FollowOnTwitterListener implements View.OnClickListener {
	final FlashImageGUI activity;

	FollowOnTwitterListener(FlashImageGUI activity) { this.activity = activity; }

	/**
	 * A missing app or browser is told in a toast; the dialog stays open.
	 */
	@Override
	public final void onClick(View view) {
		// Any exception from startActivity, not only a missing handler, ends in the toast.
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.followOnTwitterLink)));
		try {
			activity.startActivity(i);
		} catch (Exception e) {
			activity.showShortToast(activity.getString(R.string.noWebBrowserInstalled));
		}
	}
}
