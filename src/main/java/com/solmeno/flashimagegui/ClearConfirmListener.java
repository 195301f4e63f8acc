package com.solmeno.flashimagegui;

import android.content.DialogInterface;

import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.MapBuilder;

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
    	gui.tracker.send(MapBuilder.createEvent(FlashImageGUI.romMultipleBootImgsKey, gui.confirmButtonLabel, "null", 0L).build());
    else
    	gui.tracker.send(MapBuilder.createEvent(FlashImageGUI.romMultipleBootImgsKey, gui.getString(R.string.confirmYes), "null", 0L).build());
    GAServiceManager.getInstance().dispatchLocal();
    FlashImageGUI.enableModuleOnlyMode(ClearConfirmListener.this.gui);
        gui.zipTask = (new ZipIndexTask(ClearConfirmListener.this.gui)).execute(new String[] {
            gui.filePath
        });
    }
}
