/*
 * Sends an analytics event when the dialog button this listener is attached to is pressed, using
 * FlashImageGUI.confirmFlashKey as category and the confirmNo string as action.
 */
package com.solmeno.flashimagegui;

import android.content.DialogInterface;

import com.google.analytics.tracking.android.MapBuilder;

final class ConfirmNoClickListener implements DialogInterface.OnClickListener {

	final FlashImageGUI gui;

	ConfirmNoClickListener(FlashImageGUI gui) {

		this.gui = gui;

	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {

		String theEvent = gui.getString(R.string.confirmNo);

		gui.tracker.send(MapBuilder.createEvent(FlashImageGUI.confirmFlashKey,
				theEvent, "null", 0L).build());
	}

}
