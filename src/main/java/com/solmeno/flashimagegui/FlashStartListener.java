package com.solmeno.flashimagegui;

import android.content.DialogInterface;

/**
 * DialogInterface.OnClickListener which kicks off the actual flash process after confirmation. (An onClick override.)
 *
 */
final class FlashStartListener implements DialogInterface.OnClickListener {

	// Unpack the activity reference into a field for in-class references.
	final FlashImageGUI activity;

	// Constructor.
	FlashStartListener(FlashImageGUI activity) { this.activity = activity; }

	/**
	 * Runs once the flash is confirmed. imageType 2 goes to dialog 3 without starting a task;
	 * every other type removes the dialog and starts exactly one flash task, kept in flashTask.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
    	activity.tracker.a(com.google.analytics.tracking.android.au.a(FlashImageGUI.flashConfirmCategory, activity.getString(R.string.confirmYes), "null", 0l).a());
    	if (FlashImageGUI.imageType == 2) {
    		activity.removeDialog(which);
    		activity.showDialog(3);
    	}
		else {
	    	activity.removeDialog(which);
	    	// call method to flash files
	        if (activity.deviceType == 2 && FlashImageGUI.imageType == 1) {
	        	activity.flashTask = new EvoFlashTask(activity).execute();
	        }
			else if ((activity.deviceType == 7 || activity.deviceType == 8 || activity.deviceType == 9 || activity.deviceType == 3 || activity.deviceType == 11 || activity.deviceType == 13 || activity.deviceType == 14 || activity.deviceType == 15 || activity.deviceType == 18 || activity.deviceType == 21 || activity.deviceType == 22 || activity.deviceType == 23 || activity.deviceType == 27) && (FlashImageGUI.imageType == 1) && !activity.useDefaultTask) {
				activity.flashTask = new SystemFlashTask(activity).execute();
			}
			else if (activity.deviceType == 5 && FlashImageGUI.imageType == 1 && !activity.useDefaultTask) {
				activity.flashTask = new FlashImageTask4(activity).execute();
			}
			else if (activity.deviceType == 6 && FlashImageGUI.imageType == 1) {
				activity.flashTask = new FlashImageTask2(activity).execute();
			}
			else if ((activity.deviceType == 10 || activity.deviceType == 12 || activity.deviceType == 16 || activity.deviceType == 25 || activity.deviceType == 17 || activity.deviceType == 19 || activity.deviceType == 24 || activity.deviceType == 26 || activity.deviceType == 28 || activity.deviceType == 29) && (FlashImageGUI.imageType == 1) && !activity.useDefaultTask) {
				activity.flashTask = new FlashImageTask3(activity).execute();
			}
			else {
				// Fallback for any deviceType and imageType pair not matched above, including
				// imageType 3.
				activity.flashTask = new FlashImageTask(activity).execute();
			}
		}
	}
}
