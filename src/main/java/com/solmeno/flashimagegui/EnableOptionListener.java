package com.solmeno.flashimagegui;

import android.content.DialogInterface;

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
	 * The option is enabled first, then one handler is chosen by deviceType. Types without a
	 * handler here, such as 5, 6 or 10, only get the preference change.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// enable the option
		Preferences.setNandUnlocked(true);
		
		// send GA tracking data
		activity.tracker.a(com.google.analytics.tracking.android.au.a(FlashImageGUI.optionCategory, Boolean.toString(Preferences.nandUnlocked), "null", 0l).a());
		com.google.analytics.tracking.android.w.a().c();
		
		// continue with the device-specific step
		if (activity.deviceType == 7) {
			activity.handleDeviceType7();
		}
		if (activity.deviceType == 8) {
			activity.handleDeviceType8();
		}
		if (activity.deviceType == 9) {
			activity.handleDeviceType9();
		}
		if (activity.deviceType == 2) {
			activity.handleDeviceType2();
		}
		if (activity.deviceType == 3) {
			activity.handleDeviceType3();
		}
		if (activity.deviceType == 11) {
			activity.handleDeviceType11();
		}
		if (activity.deviceType == 13) {
			activity.handleDeviceType13();
		}
		if (activity.deviceType == 14) {
			activity.handleDeviceType14();
		}
		if (activity.deviceType == 15) {
			activity.handleDeviceType15();
		}
		if (activity.deviceType == 18) {
			activity.handleDeviceType18();
		}
		if (activity.deviceType == 21) {
			activity.handleDeviceType21();
		}
		if (activity.deviceType == 22) {
			activity.handleDeviceType22();
		}
		if (activity.deviceType == 23) {
			activity.handleDeviceType23();
		}
		if (activity.deviceType == 27) {
			activity.handleDeviceType27();
		}
		if (activity.deviceType == 26) {
			activity.handleDeviceType26();
		}
	}
}
