package com.solmeno.flashimagegui;

import android.content.DialogInterface;

/**
 * Clear confirm: records the click, prepares the clear, then starts indexing the selected file.
 */
final class ClearConfirmListener implements android.content.DialogInterface.OnClickListener {
	
	final FlashImageGUI gui;
	
	ClearConfirmListener(FlashImageGUI flashimagegui) {
		super();
		gui = flashimagegui;
	}

	public final void onClick(DialogInterface dialogInterface, int which)
    {
    // Uses the confirmYes string when no custom confirm label is set.
    if(gui.confirmButtonLabel != null)
    	gui.tracker.a(com.google.analytics.tracking.android.au.a(FlashImageGUI.romMultipleBootImgsKey, gui.confirmButtonLabel, "null", 0L).a());
    else
    	gui.tracker.a(com.google.analytics.tracking.android.au.a(FlashImageGUI.romMultipleBootImgsKey, gui.getString(R.string.confirmYes), "null", 0L).a());
    com.google.analytics.tracking.android.w.a().c();
    FlashImageGUI.enableModuleOnlyMode(ClearConfirmListener.this.gui);
        gui.zipTask = (new ZipIndexTask(ClearConfirmListener.this.gui)).execute(new String[] {
            gui.filePath
        });
    }
}
