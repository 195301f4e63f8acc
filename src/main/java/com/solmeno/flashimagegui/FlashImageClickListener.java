package com.solmeno.flashimagegui;

import android.view.View;

import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.MapBuilder;

/**
 * View.OnClickListener that confirms the user is ready to flash an image. (An onClick override.)
 *
 */
final class FlashImageClickListener implements View.OnClickListener {

	// Unpack the activity reference into a field for in-class references.
	final FlashImageGUI activity;

	// Constructor.
	FlashImageClickListener(FlashImageGUI activity) { this.activity = activity; }

	/**
	 * Sets flashTarget and rebootTarget from flashMode, then opens dialog 2 only when filePath,
	 * flashTarget and rebootTarget are all non-null.
	 */
	@Override
	public final void onClick(View view) {
		activity.tracker.send(MapBuilder.createEvent(FlashImageGUI.buttonClickedKey, activity.getString(R.string.btnFlashImage), "null", 0l).build());
		if (activity.filePath != null) {
			switch (FlashImageGUI.flashMode) {
				case 1:
					// flashDevice 4 uses the block device path /dev/block/bml7; every other device
					// uses the name "boot".
					if (activity.flashDevice == 4) {
						activity.flashTarget = "/dev/block/bml7";
					}
					else {
						activity.flashTarget = "boot";
					}
					activity.rebootTarget = "boot partition";
					activity.tracker.send(MapBuilder.createEvent(FlashImageGUI.flashModeKey, "Kernel", "null", 0l).build());
					if (activity.flashTarget != null) {
						activity.tracker.send(MapBuilder.createEvent(FlashImageGUI.flashLocationKey, activity.flashTarget, "null", 0l).build());
					}
					break;
				case 2:
					// Only flashDevice 1 sets a logo partition. For other devices, flashTarget and
					// rebootTarget keep whatever values they already hold, possibly null.
					if (activity.flashDevice == 1) {
						activity.flashTarget = "boot3";
						activity.rebootTarget = "boot logo partition";
					}
					activity.tracker.send(MapBuilder.createEvent(FlashImageGUI.flashModeKey, "Logo", "null", 0l).build());
					if (activity.flashTarget != null) {
						activity.tracker.send(MapBuilder.createEvent(FlashImageGUI.flashLocationKey, activity.flashTarget, "null", 0l).build());
					}
					break;
				case 3: 
					activity.flashTarget = "recovery";
					activity.rebootTarget = "recovery partition";
					activity.tracker.send(MapBuilder.createEvent(FlashImageGUI.flashModeKey, "Recovery", "null", 0l).build());
					if (activity.flashTarget != null) {
						activity.tracker.send(MapBuilder.createEvent(FlashImageGUI.flashLocationKey, activity.flashTarget, "null", 0l).build());
					}
					break;
			// Any flashMode outside 1 to 3 leaves flashTarget and rebootTarget unchanged.
			default:
				break;
			}
			GAServiceManager.getInstance().dispatchLocal();
			// Catches flashMode 2 on devices other than 1, or an unknown flashMode, when no
			// flashTarget was set earlier; the flash dialog is then not shown.
			if (activity.filePath == null || activity.rebootTarget == null || activity.flashTarget == null) {
				activity.showLongToast(activity.getString(R.string.selectFileBeforeFlash));
			}
			else {
				activity.showDialog(2);
			}	
		}
		else {
			activity.showLongToast(activity.getString(R.string.selectFileBeforeFlash));
		}
	}
}
