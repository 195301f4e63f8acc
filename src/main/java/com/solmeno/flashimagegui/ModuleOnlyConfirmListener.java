/*
 * Handles the positive button of the dialog keyed by romMultipleBootImgsKey. It sends an analytics
 * event labelled with confirmButtonLabel, or with the confirmYes string when that label is null.
 * It then requests immediate dispatch, switches the main screen into module-only mode and starts a
 * ZipIndexTask on filePath. The running task is kept in zipTask so the screen can follow it.
 */
package com.solmeno.flashimagegui;

import android.content.DialogInterface;

import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.MapBuilder;

/**
 * Module-only confirm: records the click, sets module-only mode, then starts indexing the selected file.
 */
final class ModuleOnlyConfirmListener implements android.content.DialogInterface.OnClickListener {
	
	final FlashImageGUI gui;
	
	ModuleOnlyConfirmListener(FlashImageGUI flashimagegui) {
		super();
		gui = flashimagegui;
	}

	public final void onClick(DialogInterface dialogInterface, int which)
    {
    // Uses the confirmYes string when no custom confirm label is set.
    if(gui.confirmButtonLabel != null)
    	gui.tracker.send(MapBuilder.createEvent(FlashImageGUI.romMultipleBootImgsKey, gui.confirmButtonLabel, "null", 0L).build());
    else
    	gui.tracker.send(MapBuilder.createEvent(FlashImageGUI.romMultipleBootImgsKey, gui.getString(R.string.confirmYes), "null", 0L).build());
    GAServiceManager.getInstance().dispatchLocal();
    // The mode is set before execute, so it is already in place when the indexing task begins.
    FlashImageGUI.enableModuleOnlyMode(gui);
        gui.zipTask = (new ZipIndexTask(gui)).execute(new String[] {
            gui.filePath
        });
    }
}
