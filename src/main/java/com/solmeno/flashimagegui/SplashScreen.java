/*
 * Launcher screen that loads preferences first, because showSplash comes from them. With the
 * splash on, it shows the splash layout and leaves SplashDelayThread to end it later. Otherwise it
 * goes straight on to FlashImageGUI. finishSplash starts the next screen and finishes the splash
 * on the UI thread, whichever thread calls it.
 */
package com.solmeno.flashimagegui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher activity: shows the splash for a moment when the preference asks for it, then
 * hands over to the main screen.
 */
public class SplashScreen extends Activity {

	/** The screen shown after the splash. */
	final Class<?> nextScreen = FlashImageGUI.class;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Preferences.loadPreferences(this);

		if (Preferences.showSplash) {
			setContentView(R.layout.splash);
			new SplashDelayThread(this).start();
		} else {
			finishSplash(nextScreen);
		}
	}

	/**
	 * Starts the given screen and closes the splash. SplashDelayThread calls it from its own
	 * thread, so the work is handed to the UI thread.
	 */
	final void finishSplash(final Class<?> screen) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(SplashScreen.this, screen));
				finish();
			}
		});
	}
}
