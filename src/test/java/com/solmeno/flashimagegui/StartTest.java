/*
 * Robolectric tests of the app's start-up path: the splash screen handing over to the main screen,
 * the theme picked by the invertTheme preference, and the dialogs that can stand before device
 * setup (disclaimer, unsupported device, missing root, NAND unlock, what's new, app update). Each
 * test stores preferences or device files, launches the screen, then reads the latest dialog and
 * presses its buttons. It then checks which preference was written, which ACTION_VIEW link was
 * started and whether the activity is finishing. The update test serves a version number through
 * an UpdateServer bound to the host and port of the app's checkAppUpdateURL, so the app's own
 * check reads it.
 */
package com.solmeno.flashimagegui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.net.BindException;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.UpdateServer;

public class StartTest extends AppTestBase {

	@Test
	public void withoutSplashStartsMainScreenAtOnceInChosenTheme() {
		// setup() runs the splash through create, start and resume; with showSplash unset the next
		// activity is already started, so no idling is needed before reading it.
		Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(FlashImageGUI.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		// The main screen is built from the very intent the splash started, and in the default
		// theme its main layout is white.
		assertEquals(Color.WHITE, background(Robolectric.buildActivity(FlashImageGUI.class, next).setup().get()));

		// commit() writes synchronously, so the stored value is in place before the next launch
		// reads it.
		prefs().edit().putBoolean("invertTheme", true).commit();
		FlashImageGUI dark = launch("jewel");
		assertEquals(Color.BLACK, background(dark));
		// The inverted theme flips the model label's text colour as well as the background, so
		// both are checked.
		assertEquals(Color.WHITE, dark.deviceModelView.getCurrentTextColor());
	}

	@Test
	public void splashShowsForAMomentBeforeMainScreen() throws Exception {
		prefs().edit().putBoolean("showSplash", true).commit();
		long start = System.currentTimeMillis();
		final Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		idle();
		// After idling, the splash has started nothing and is not finishing, so with showSplash
		// set the hand-over is delayed rather than immediate.
		assertNull(shadowOf(splash).peekNextStartedActivity());
		assertFalse(splash.isFinishing());
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// peek leaves the intent queued, so getNextStartedActivity below can still take
				// it.
				return shadowOf(splash).peekNextStartedActivity() != null;
			}
		});
		// The splash must have lasted at least 1400 ms, measured from before the activity was
		// built.
		assertTrue(System.currentTimeMillis() - start >= 1400);
		assertEquals(FlashImageGUI.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void disclaimerUntilAgreedThenSetup() throws Exception {
		returningUser();
		prefs().edit().remove("disclaimerAccepted").commit();
		FlashImageGUI gui = launch("jewel");
		AlertDialog disclaimer = (AlertDialog) latestDialog();
		assertEquals("Disclaimer", shadowOf(disclaimer).getTitle().toString());
		// Declining finishes the screen and stores false.
		click(disclaimer, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(gui.isFinishing());
		// The default of true means this passes only if false was actually written, not merely if
		// the key is absent.
		assertFalse(prefs().getBoolean("disclaimerAccepted", true));

		final FlashImageGUI again = launch("jewel");
		disclaimer = (AlertDialog) latestDialog();
		assertEquals("Disclaimer", shadowOf(disclaimer).getTitle().toString());
		// While the disclaimer is open, detection has not run, so the label still shows the
		// placeholder deviceModel text.
		assertEquals(again.getString(R.string.deviceModel), again.deviceModelView.getText().toString());
		click(disclaimer, AlertDialog.BUTTON_POSITIVE);
		assertTrue(prefs().getBoolean("disclaimerAccepted", false));
		// Detection is waited for rather than checked at once; flashDevice becomes nonzero when it
		// has set up the device.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return again.flashDevice != 0;
			}
		});
		assertEquals("Supported EVO 4G LTE detected", again.deviceModelView.getText().toString());
		assertFalse(again.isFinishing());
	}

	@Test
	public void supportedPhoneGetsItsSetup() throws Exception {
		FlashImageGUI gui = detected("jewel");
		assertEquals("Supported EVO 4G LTE detected", gui.deviceModelView.getText().toString());
		// A supported phone gets evo_flash_image in homeDir with execute permission.
		assertTrue(new File(gui.homeDir, "evo_flash_image").canExecute());
		// The kernel choice is enabled and selected by default.
		assertTrue(gui.kernelRadio.isEnabled() && gui.kernelRadio.isChecked() && gui.recoveryRadio.isEnabled());
		assertTrue(gui.flashButton.isEnabled() && gui.browseButton.isEnabled());
		assertNull(latestDialog());
	}

	@Test
	public void unsupportedPhoneGetsDisabledControlsAndRequestDialog() throws Exception {
		FlashImageGUI gui = detected("robolectric");
		// The label names Build.MODEL and turns red.
		assertEquals("Device not supported: " + Build.MODEL, gui.deviceModelView.getText().toString());
		assertEquals(Color.RED, gui.deviceModelView.getCurrentTextColor());
		assertFalse(gui.flashButton.isEnabled() || gui.browseButton.isEnabled());
		assertFalse(gui.kernelRadio.isEnabled() || gui.logoRadio.isEnabled() || gui.recoveryRadio.isEnabled());
		assertEquals("Unsupported Device", shadowOf((AlertDialog) latestDialog()).getTitle().toString());
	}

	@Test
	public void noRootOffersAllAboutRootAndCloses() throws Exception {
		// With a no_root file in PHONE, detection shows Root Access Required instead of setting up
		// the phone.
		new File(PHONE, "no_root").createNewFile();
		FlashImageGUI gui = detected("jewel");
		AlertDialog noRoot = (AlertDialog) latestDialog();
		assertEquals("Root Access Required", shadowOf(noRoot).getTitle().toString());
		assertEquals(gui.getString(R.string.deviceModel), gui.deviceModelView.getText().toString());
		// Agreeing opens the root guide link, and the screen still finishes.
		click(noRoot, AlertDialog.BUTTON_POSITIVE);
		assertView(gui, R.string.allAboutRootMarketLink);
		assertTrue(gui.isFinishing());
	}

	@Test
	public void nandUnlockAskedUntilAccepted() throws Exception {
		returningUser();
		prefs().edit().remove("nandUnlocked").commit();
		FlashImageGUI motoG = detect("falcon_umts");
		// falcon_umts also asks for the unlock. The dialog is left unanswered, and the next
		// launch's dialog becomes the latest one.
		assertEquals("NAND Unlock Required", shadowOf((AlertDialog) latestDialog()).getTitle().toString());
		assertEquals(motoG.getString(R.string.deviceModel), motoG.deviceModelView.getText().toString());
		FlashImageGUI no = detect("jewel");
		AlertDialog nand = (AlertDialog) latestDialog();
		assertEquals("NAND Unlock Required", shadowOf(nand).getTitle().toString());
		// Declining finishes the screen without storing nandUnlocked.
		click(nand, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(no.isFinishing());

		FlashImageGUI yes = detect("jewel");
		nand = (AlertDialog) latestDialog();
		assertEquals("NAND Unlock Required", shadowOf(nand).getTitle().toString());
		assertEquals(yes.getString(R.string.deviceModel), yes.deviceModelView.getText().toString());
		// Accepting stores nandUnlocked, and setup is complete by the time the click returns, with
		// no wait.
		click(nand, AlertDialog.BUTTON_POSITIVE);
		assertTrue(prefs().getBoolean("nandUnlocked", false));
		assertEquals("Supported EVO 4G LTE detected", yes.deviceModelView.getText().toString());
		assertTrue(new File(yes.homeDir, "evo_flash_image").canExecute());

		// The stored nandUnlocked skips the dialog on later launches, so no dialog shows at all.
		FlashImageGUI later = detect("jewel");
		assertEquals("Supported EVO 4G LTE detected", later.deviceModelView.getText().toString());
		assertNull(latestDialog());
	}

	@Test
	public void whatsNewAfterNewVersionWithFollowOnlyWithTwitter() throws Exception {
		returningUser();
		// 39 is below the app's version code of 40 (stored after Okay below), so the dialog titled
		// v4.0 shows.
		prefs().edit().putLong("whats_new_last_version", 39).commit();
		launch("jewel");
		Dialog whatsNew = whatsNew();
		assertEquals("Flash Image GUI v4.0", text(whatsNew, R.id.whatsNewTitle));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.whatsNew), text(whatsNew, R.id.tvWhatsNew));
		// No Twitter package is installed yet, so the follow button is hidden.
		assertEquals(View.GONE, whatsNew.findViewById(R.id.followOnTwitter).getVisibility());
		whatsNew.findViewById(R.id.whatsNewBtnOkay).performClick();
		idle();
		assertEquals(40, prefs().getLong("whats_new_last_version", 0));
		assertFalse(whatsNew.isShowing());

		PackageInfo twitter = new PackageInfo();
		twitter.packageName = "com.twitter.android";
		// Installing com.twitter.android in the shadow package manager makes the follow button
		// visible on the next launch.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(twitter);
		// Going back to 39 makes the dialog show once more.
		prefs().edit().putLong("whats_new_last_version", 39).commit();
		FlashImageGUI gui = launch("jewel");
		whatsNew = whatsNew();
		View follow = whatsNew.findViewById(R.id.followOnTwitter);
		assertEquals(View.VISIBLE, follow.getVisibility());
		follow.performClick();
		assertView(gui, R.string.followOnTwitterLink);
	}

	@Test
	public void dueUpdateCheckOffersOnlyNewerVersion() throws Exception {
		returningUser();
		// An appStartTime of 0 makes the check due, and the check stores a new, nonzero start
		// time.
		prefs().edit().putLong("appStartTime", 0).commit();
		// 41 is newer than the installed 40, so the update dialog is offered.
		FlashImageGUI gui = checkUpdates(41);
		AlertDialog update = (AlertDialog) latestDialog();
		assertEquals("App Update Available", shadowOf(update).getTitle().toString());
		assertTrue(prefs().getLong("appStartTime", 0) > 0);
		click(update, AlertDialog.BUTTON_POSITIVE);
		assertView(gui, R.string.androidMarketLink);

		prefs().edit().putLong("appStartTime", 0).commit();
		// 40 equals the installed version, so no update dialog. The latest dialog is the check's
		// progress dialog, already dismissed.
		checkUpdates(40);
		assertTrue(latestDialog() instanceof ProgressDialog && !latestDialog().isShowing());
	}

	/** Starts the main screen with the update server serving the version, and waits for its check. */
	private static FlashImageGUI checkUpdates(long served) throws Exception {
		String url = RuntimeEnvironment.getApplication().getString(R.string.checkAppUpdateURL);
		UpdateServer server = null;
		// Another test run on this machine may hold the port for a moment.
		for (long end = System.currentTimeMillis() + 60000; server == null; Thread.sleep(100)) {
			try {
				server = new UpdateServer(url, served);
			} catch (BindException e) {
				// Binding is retried every 100 ms for up to 60 s, and then the BindException is
				// rethrown. The sleep also runs once after a successful bind, before the loop
				// ends.
				if (System.currentTimeMillis() > end) {
					throw e;
				}
			}
		}
		try {
			FlashImageGUI gui = detect("jewel");
			waitForTask(gui);
			return gui;
		} finally {
			// The server is stopped only after waitForTask returns, so the check has been
			// answered; stopping also frees the port for the next call.
			server.close();
		}
	}

	/** The screen started an ACTION_VIEW of the link. */
	private static void assertView(FlashImageGUI gui, int link) {
		// getNextStartedActivity takes the intent off the queue, so each call checks one new
		// start.
		Intent started = shadowOf(gui).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(gui.getString(link), started.getDataString());
	}

	private static int background(FlashImageGUI gui) {
		// The cast holds only while the theme gives the main layout a plain colour background.
		return ((ColorDrawable) gui.findViewById(R.id.linLayoutMain).getBackground()).getColor();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** Waits for the what's-new dialog the phone detection opens. */
	private static Dialog whatsNew() throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				Dialog latest = latestDialog();
				// Looking for whatsNewTitle tells the what's-new dialog apart from any other
				// showing dialog, such as a progress dialog.
				return latest != null && latest.isShowing() && latest.findViewById(R.id.whatsNewTitle) != null;
			}
		});
		return latestDialog();
	}
}
