package com.solmeno.flashimagegui;

import android.content.DialogInterface;

/**
 * Dialog button handler whose click does nothing; it only keeps the activity reference.
 */
final class IgnoreDialogListener implements android.content.DialogInterface.OnClickListener {

	final FlashImageGUI gui;
	
	IgnoreDialogListener(FlashImageGUI flashimagegui) {
		super();
		gui = flashimagegui;
	}

	public final void onClick(DialogInterface dialogInterface, int i)
    {
    }
}
