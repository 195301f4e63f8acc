/*
 * Restarts the given activity when run: via recreate on Honeycomb and later, otherwise by
 * finishing it and starting its own launch intent again.
 */
package com.solmeno.flashimagegui;

import android.content.Intent;
import android.os.Build;

final class ActivityRestarter implements Runnable {
	final FlashImageGUI gui;
	ActivityRestarter(FlashImageGUI flashimagegui) {
		super();
		gui = flashimagegui;
	}

	public final void run()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            gui.recreate();
        } else
        {
            Intent intent = gui.getIntent();
            // Passing 0 for both animations, before finish and again before startActivity,
            // suppresses the transitions.
            gui.overridePendingTransition(0, 0);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            gui.finish();
            gui.overridePendingTransition(0, 0);
            gui.startActivity(intent);
        }
    }
}
