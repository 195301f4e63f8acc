/*
 * Keeps the splash screen up for about 1.5 seconds through a timed wait on this thread's own
 * monitor, then calls finishSplash with the screen's nextScreen, even when the wait was
 * interrupted.
 */
package com.solmeno.flashimagegui;

import android.util.Log;

final class SplashDelayThread extends Thread {

	final SplashScreen screen;

	SplashDelayThread(SplashScreen splashScreen) {
		super();
		this.screen = splashScreen;

	}

	@Override
	public final void run() {
		try {
			synchronized (this) {
				// Sleeping to display the splash screen for some time
				wait(1500);
			}
		} catch (InterruptedException ex) {
			Log.e("FIG::SplashScreen", "InterruptedException: " + ex);
		}
		/*
		 * Leaving the splash screen once the wait period ends
		 */
		screen.finishSplash(screen.nextScreen);
	}

}
