package com.solmeno.flashimagegui;

import android.content.DialogInterface;

import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.MapBuilder;

/**
 * DialogInterface.OnClickListener which enables the option and continues with the device-specific step. (An onClick override.)
 *
 */
final class EnableOptionListener implements DialogInterface.OnClickListener {

	// Unpack the activity reference into a field for in-class references.
	final FlashImageGUI activity;

	// Constructor.
	EnableOptionListener(FlashImageGUI activity) { this.activity = activity; }

	/**
	 * The option is enabled first, then one handler is chosen by flashDevice. Types without a
	 * handler here, such as 5, 6 or 10, only get the preference change.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// enable the option
		Preferences.setNandUnlocked(true);
		
		// send GA tracking data
		activity.tracker.send(MapBuilder.createEvent(FlashImageGUI.nandUnlockKey, Boolean.toString(Preferences.nandUnlocked), "null", 0l).build());
		GAServiceManager.getInstance().dispatchLocal();
		
		// continue with the device-specific step
		if (activity.flashDevice == 7) {
			activity.setupEvo3dDevice();
		}
		if (activity.flashDevice == 8) {
			activity.setupVividDevice();
		}
		if (activity.flashDevice == 9) {
			activity.setupAmazeDevice();
		}
		if (activity.flashDevice == 2) {
			activity.setupEvoDevice();
		}
		if (activity.flashDevice == 3) {
			activity.setupShiftDevice();
		}
		if (activity.flashDevice == 11) {
			activity.setupEvo4gLteDevice();
		}
		if (activity.flashDevice == 13) {
			FlashImageGUI.setupOneXDevice(activity);
		}
		if (activity.flashDevice == 14) {
			activity.setupOneSDevice();
		}
		if (activity.flashDevice == 15) {
			activity.setupOneXlDevice();
		}
		if (activity.flashDevice == 18) {
			activity.setupDnaDevice();
		}
		if (activity.flashDevice == 21) {
			activity.setupDesireCdmaDevice();
		}
		if (activity.flashDevice == 22) {
			activity.setupSprintHtcOneDevice();
		}
		if (activity.flashDevice == 23) {
			activity.setupGsmHtcOneM7Device();
		}
		if (activity.flashDevice == 27) {
			activity.setupGsmHtcOneM8Device();
		}
		if (activity.flashDevice == 26) {
			activity.setupMotoGDevice();
		}
	}
}
