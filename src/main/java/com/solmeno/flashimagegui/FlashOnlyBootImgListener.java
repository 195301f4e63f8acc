/*
 * Handles a dialog's Yes button by sending analytics events, pushing them out, and then starting a
 * kernel flash from the selected boot image. It reads the activity's tracker and refreshLabel,
 * then calls setZipSelected and setupKernelFlash on the activity in that order.
 */
package com.solmeno.flashimagegui;

import android.content.DialogInterface;

import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.MapBuilder;

/**
 * DialogInterface.OnClickListener for dialog 12's Yes: flash the chosen boot.img itself. (An onClick override.)
 *
 */
final class FlashOnlyBootImgListener implements DialogInterface.OnClickListener {

	// Unpack the activity reference into a field for in-class references.
	final FlashImageGUI activity;

	// Constructor.
	FlashOnlyBootImgListener(FlashImageGUI activity) { this.activity = activity; }

	/**
	 * The refresh label is refreshLabel when set, else "True". Order: tracking and dispatchLocal() come
	 * first, then setZipSelected before setupKernelFlash.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
    	// This first event is always sent, under appUpdateActionKey with the appUpdateLater text
    	// as its action.
    	activity.tracker.send(MapBuilder.createEvent(FlashImageGUI.appUpdateActionKey, activity.getString(R.string.appUpdateLater), "null", 0l).build());
		if (activity.refreshLabel != null) {
			activity.tracker.send(MapBuilder.createEvent(FlashImageGUI.flashOnlyBootImgKey, activity.refreshLabel, "null", 0l).build());
		}
		else {
			activity.tracker.send(MapBuilder.createEvent(FlashImageGUI.flashOnlyBootImgKey, "True", "null", 0l).build());
		}
		// dispatchLocal pushes the queued events out before the flash setup starts.
		GAServiceManager.getInstance().dispatchLocal();
		FlashImageGUI.setZipSelected(activity);
		activity.setupKernelFlash();
	}
}
