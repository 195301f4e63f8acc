/*
 * Handles the positive button of the dialog keyed by romFileSizeTooLargeKey. It sends an analytics
 * event labelled with confirmButtonLabel, or with the confirmYes string when that label is null,
 * and requests immediate dispatch. It then switches the screen into system-only mode and starts a
 * ZipIndexTask on filePath. It matches ModuleOnlyConfirmListener except for the event key and the
 * mode it sets.
 */
package com.solmeno.flashimagegui;

import android.content.DialogInterface;

import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.MapBuilder;

/**
 * System-only confirm: records the click, sets system-only mode, then starts indexing the selected file.
 */
final class SystemOnlyConfirmListener implements android.content.DialogInterface.OnClickListener {
	final FlashImageGUI gui;
	 
	SystemOnlyConfirmListener(FlashImageGUI flashimagegui) {
		super();
		gui = flashimagegui;
	}

	public final void onClick(DialogInterface dialogInterface, int id)
	    {
    // Uses the confirmYes string when no custom confirm label is set.
    if(gui.confirmButtonLabel != null)
    	gui.tracker.send(MapBuilder.createEvent(FlashImageGUI.romFileSizeTooLargeKey, gui.confirmButtonLabel, "null", 0L).build());
    else
    	gui.tracker.send(MapBuilder.createEvent(FlashImageGUI.romFileSizeTooLargeKey, gui.getString(R.string.confirmYes), "null", 0L).build());
    // Requests that the hit queued just above be dispatched now, before the indexing work starts.
    GAServiceManager.getInstance().dispatchLocal();
    // enableSystemOnlyMode runs before the task starts; the running task is kept in zipTask.
    FlashImageGUI.enableSystemOnlyMode(gui);
        gui.zipTask = (new ZipIndexTask(gui)).execute(new String[] {
            gui.filePath
        });
	    }
}
