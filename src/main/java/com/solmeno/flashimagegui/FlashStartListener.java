package com.solmeno.flashimagegui;

import android.content.DialogInterface;

import com.google.analytics.tracking.android.MapBuilder;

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
	 * Runs once the flash is confirmed. flashMode 2 goes to dialog 3 without starting a task;
	 * every other type removes the dialog and starts exactly one flash task, kept in zipTask.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
    	activity.tracker.send(MapBuilder.createEvent(FlashImageGUI.confirmFlashKey, activity.getString(R.string.confirmYes), "null", 0l).build());
    	if (FlashImageGUI.flashMode == 2) {
    		activity.removeDialog(2);
    		activity.showDialog(3);
    	}
		else {
	    	activity.removeDialog(2);
	    	// call method to flash files
	        if (activity.flashDevice == 2 && FlashImageGUI.flashMode == 1) {
	        	activity.zipTask = new EvoFlashTask(activity).execute();
	        }
			else if ((activity.flashDevice == 7 || activity.flashDevice == 8 || activity.flashDevice == 9 || activity.flashDevice == 3 || activity.flashDevice == 11 || activity.flashDevice == 13 || activity.flashDevice == 14 || activity.flashDevice == 15 || activity.flashDevice == 18 || activity.flashDevice == 21 || activity.flashDevice == 22 || activity.flashDevice == 23 || activity.flashDevice == 27) && (FlashImageGUI.flashMode == 1) && !activity.zipSelectedFlag) {
				activity.zipTask = new SystemFlashTask(activity).execute();
			}
			else if (activity.flashDevice == 5 && FlashImageGUI.flashMode == 1 && !activity.zipSelectedFlag) {
				activity.zipTask = new OptimusFlashTask(activity).execute();
			}
			else if (activity.flashDevice == 6 && FlashImageGUI.flashMode == 1) {
				activity.zipTask = new CrespoFlashTask(activity).execute();
			}
			else if ((activity.flashDevice == 10 || activity.flashDevice == 12 || activity.flashDevice == 16 || activity.flashDevice == 25 || activity.flashDevice == 17 || activity.flashDevice == 19 || activity.flashDevice == 24 || activity.flashDevice == 26 || activity.flashDevice == 28 || activity.flashDevice == 29) && (FlashImageGUI.flashMode == 1) && !activity.zipSelectedFlag) {
				activity.zipTask = new GalaxyNexusFlashTask(activity).execute();
			}
			else {
				// Fallback for any flashDevice and flashMode pair not matched above, including
				// flashMode 3.
				activity.zipTask = new FlashImageTask(activity).execute();
			}
		}
	}
}
