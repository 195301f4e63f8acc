/*
 * Passes each touch to the view's own handler. If that throws ActivityNotFoundException because
 * nothing can open the link, it shows a short toast and reports the touch as consumed, so the
 * error never reaches the caller.
 */
package com.solmeno.flashimagegui;

import android.content.ActivityNotFoundException;
import android.view.MotionEvent;
import android.view.View;

final class WebLinkTouchListener implements View.OnTouchListener {

	final FlashImageGUI gui;

	WebLinkTouchListener(FlashImageGUI gui) {

		this.gui = gui;
		
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		boolean return_val;
		try {
			return_val = v.onTouchEvent(event);
		} catch (ActivityNotFoundException e) {
			// no browser is available to open the link
			gui.showShortToast(gui.getString(R.string.noWebBrowserInstalled));
			return_val = true;
		}

		return return_val;
	}

}
