/*
 * Dialog button listener whose click changes nothing, so pressing its button only closes the
 * dialog.
 */
package com.solmeno.flashimagegui;

import android.content.DialogInterface;

/**
 * Just a no-op OnClickListener.
 *
 */
final class NoOpListener implements DialogInterface.OnClickListener {
	
	final FlashImageGUI activity;
	
	NoOpListener(FlashImageGUI activity) { this.activity = activity; }

	@Override
	public final void onClick(DialogInterface dialog, int id) {
		// do nothing!
	}
}
