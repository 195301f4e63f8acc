package com.solmeno.flashimagegui;

import android.content.DialogInterface;

/**
 * Dialog button handler that stores the activity and performs no action on click.
 */
final class NoOpDialogListener implements android.content.DialogInterface.OnClickListener {

	final FlashImageGUI gui;
	
	NoOpDialogListener(FlashImageGUI flashimagegui) {
		super();
		gui = flashimagegui;
	}

	public final void onClick(DialogInterface dialogInterface, int i)
    {
    }
}
