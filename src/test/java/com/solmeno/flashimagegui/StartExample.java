/*
 * Starts the app for the first time and polls, answering each open dialog with its positive or OK
 * button, until the deviceModel line no longer shows its detecting text. It then prints every
 * main-screen control's text and state.
 */
package com.solmeno.flashimagegui;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/**
 * The README's start example, not a test: launches the app from SplashScreen on the stand-in
 * phone named by -Dfig.device (Build.DEVICE, default jewel), taps Agree/Yes on the first-start
 * dialogs as a user would, and prints what the main screen shows.
 */
public class StartExample extends AppTestBase {
	@Test
	public void start() throws Exception {
		final FlashImageGUI gui = launch(System.getProperty("fig.device", "jewel"));
		final String detecting = gui.getString(R.string.deviceModel);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				for (Dialog dialog : ShadowDialog.getShownDialogs()) {
					// ProgressDialog is an AlertDialog subclass, so it has to be excluded
					// explicitly to leave progress dialogs untouched.
					if (dialog.isShowing() && dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog)) {
						Button yes = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
						System.out.println("Dialog: " + shadowOf((AlertDialog) dialog).getTitle() + " -> " + yes.getText());
						yes.performClick();
					} else if (dialog.isShowing() && dialog.findViewById(R.id.whatsNewBtnOkay) != null) {
						System.out.println("Dialog: " + ((TextView) dialog.findViewById(R.id.whatsNewTitle)).getText() + " -> OK");
						dialog.findViewById(R.id.whatsNewBtnOkay).performClick();
					}
				}
				// The loop ends once detection has replaced the deviceModel placeholder.
				return !detecting.equals(gui.deviceModelView.getText().toString());
			}
		});
		idle();
		for (int id : new int[] {R.id.deviceModel, R.id.kernelVersion, R.id.radioKernel, R.id.radioLogo, R.id.radioRecovery,
				R.id.clearDalvik, R.id.clearCache, R.id.btnBrowse, R.id.btnFlashImage}) {
			TextView view = (TextView) gui.findViewById(id);
			// A flag is appended only when it applies: hidden when not shown, disabled, and
			// checked for radio and check boxes.
			System.out.println(gui.getResources().getResourceEntryName(id) + ": " + view.getText()
					+ (view.isShown() ? "" : " [hidden]") + (view.isEnabled() ? "" : " [disabled]")
					+ (view instanceof android.widget.CompoundButton && ((android.widget.CompoundButton) view).isChecked() ? " [checked]" : ""));
		}
	}
}
