package com.solmeno.flashimagegui;

import android.content.DialogInterface;

/**
 * DialogInterface.OnClickListener which does absolutely nothing.
 *
 */
final class EmptyListener implements DialogInterface.OnClickListener {

	// Unpack the activity reference into a field for in-class references.
	final FlashImageGUI activity;

	// Constructor.
	EmptyListener(FlashImageGUI activity) { this.activity = activity; }

	/**
	 * Same as NoOpListener: a button wired here only closes the dialog by AlertDialog's default
	 * dismissal.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// do nothing
	}
}
