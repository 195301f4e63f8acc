package com.solmeno.flashimagegui;

import android.view.View;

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
	 * Sets partition and partitionName from imageType, then opens dialog 2 only when selectedFile,
	 * partition and partitionName are all non-null.
	 */
	@Override
	public final void onClick(View view) {
		activity.tracker.a(com.google.analytics.tracking.android.au.a(FlashImageGUI.buttonCategory, activity.getString(R.string.btnFlashImage), "null", 0l).a());
		if (activity.selectedFile != null) {
			switch (FlashImageGUI.imageType) {
				case 1:
					// deviceType 4 uses the block device path /dev/block/bml7; every other device
					// uses the name "boot".
					if (activity.deviceType == 4) {
						activity.partition = "/dev/block/bml7";
					}
					else {
						activity.partition = "boot";
					}
					activity.partitionName = "boot partition";
					activity.tracker.a(com.google.analytics.tracking.android.au.a(FlashImageGUI.imageTypeCategory, "Kernel", "null", 0l).a());
					if (activity.partition != null) {
						activity.tracker.a(com.google.analytics.tracking.android.au.a(FlashImageGUI.partitionCategory, activity.partition, "null", 0l).a());
					}
					break;
				case 2:
					// Only deviceType 1 sets a logo partition. For other devices, partition and
					// partitionName keep whatever values they already hold, possibly null.
					if (activity.deviceType == 1) {
						activity.partition = "boot3";
						activity.partitionName = "boot logo partition";
					}
					activity.tracker.a(com.google.analytics.tracking.android.au.a(FlashImageGUI.imageTypeCategory, "Logo", "null", 0l).a());
					if (activity.partition != null) {
						activity.tracker.a(com.google.analytics.tracking.android.au.a(FlashImageGUI.partitionCategory, activity.partition, "null", 0l).a());
					}
					break;
				case 3: 
					activity.partition = "recovery";
					activity.partitionName = "recovery partition";
					activity.tracker.a(com.google.analytics.tracking.android.au.a(FlashImageGUI.imageTypeCategory, "Recovery", "null", 0l).a());
					if (activity.partition != null) {
						activity.tracker.a(com.google.analytics.tracking.android.au.a(FlashImageGUI.partitionCategory, activity.partition, "null", 0l).a());
					}
					break;
			// Any imageType outside 1 to 3 leaves partition and partitionName unchanged.
			default:
				break;
			}
			com.google.analytics.tracking.android.w.a().c();
			// Catches imageType 2 on devices other than 1, or an unknown imageType, when no
			// partition was set earlier; the flash dialog is then not shown.
			if (activity.selectedFile == null || activity.partitionName == null || activity.partition == null) {
				activity.showMessage(activity.getString(R.string.selectFileBeforeFlash));
			}
			else {
				activity.showDialog(2);
			}	
		}
		else {
			activity.showMessage(activity.getString(R.string.selectFileBeforeFlash));
		}
	}
}
