package com.solmeno.flashimagegui;

import android.content.DialogInterface;

final class ConfirmNoClickListener implements DialogInterface.OnClickListener {

	final FlashImageGUI gui;

	ConfirmNoClickListener(FlashImageGUI gui) {

		this.gui = gui;

	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {

		String theEvent = gui.getString(R.string.confirmNo);

		gui.tracker.a(com.google.analytics.tracking.android.au.a(FlashImageGUI.confirmFlashKey,
				theEvent, "null", 0L).a());
	}

}
