/*
 * Runs the root check off the UI thread, then in onPostExecute stores the Boolean result in
 * FlashImageGUI.hasRoot, sends a yes or no analytics event and configures the activity for the
 * detected device. gui.deviceCodename is compared case-insensitively against entries of
 * knownInitRcFiles and knownBuildDevices in a fixed else-if chain, and the first match decides the
 * flashDevice code that FlashImageTask later reads. Some codes extract helper binaries and set up
 * the radios and status text right here. Others hand off to a setup method on the activity, or
 * show dialog 5 when Preferences.nandUnlocked is false. A rooted start then handles the what's-new
 * dialog and may launch UpdateCheckTask.
 */
package com.solmeno.flashimagegui;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.View;

import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.MapBuilder;

/**
 * Checks root in the background. Then, on the UI thread, it maps deviceCodename to a flashDevice
 * code and sets up the radios and status text.
 */
final class DeviceDetectTask extends AsyncTask
{
	/**
	 * The activity whose fields this task reads and writes. onPostExecute touches deviceCodename,
	 * knownInitRcFiles, knownBuildDevices, the radios and the tracker through it, so these must be
	 * set before the task finishes.
	 */
	final FlashImageGUI gui;

	DeviceDetectTask(FlashImageGUI gui)
	{
		super();
		this.gui = gui;
	}

	@Override
	protected final Object doInBackground(Object[] params)
	{
		// Runs on the background thread. The raw AsyncTask signature boxes the Boolean as Object,
		// and onPostExecute casts it back.
		return FlashImageGUI.hasRootAccess();
	}

	@Override
	protected final void onPostExecute(Object result)
	{
		// The cast matches the Boolean from doInBackground. It is stored on the activity before
		// any branch runs, so hasRoot holds the result whichever path follows.
		Boolean rooted = (Boolean) result;
		this.gui.hasRoot = rooted;

		if (this.gui.hasRoot)
		{
			// Analytics root yes
			this.gui.tracker.send(MapBuilder.createEvent(FlashImageGUI.rootResultKey, this.gui.getString(R.string.confirmYes), "null", Long.valueOf(0L)).build());
			// Called right after send, so the event queued just above is dispatched now instead of
			// waiting.
			GAServiceManager.getInstance().dispatchLocal();

			// MOMENT
			if (this.gui.knownInitRcFiles[0].equalsIgnoreCase(this.gui.deviceCodename) || this.gui.knownInitRcFiles[1].equalsIgnoreCase(this.gui.deviceCodename) || this.gui.knownInitRcFiles[2].equalsIgnoreCase(this.gui.deviceCodename) || this.gui.knownInitRcFiles[3].equalsIgnoreCase(this.gui.deviceCodename))
			{
				// Entries 0 to 3 of knownInitRcFiles all select code 1. This is the only inline
				// branch that enables the logo radio and makes it visible. The other inline
				// branches call disableLogoFlash instead.
				this.gui.flashDevice = 1;
				// Only codes flashed through the bundled binary need flashImageName. extractFlashTool
				// is given the same name that FlashImageTask later runs.
				this.gui.flashImageName = "moment_flash_image";
				// make sure moment flash_image is present
				this.gui.extractFlashTool(this.gui.flashImageName);
				// The status text is the supported prefix, the model string and the detected
				// suffix, joined by single spaces. Every supported inline branch builds it the
				// same way with its own model string.
				this.gui.deviceModelView.setText(this.gui.getString(R.string.deviceNameSupported) + " " + this.gui.getString(R.string.deviceNameS3C6410) + " " + this.gui.getString(R.string.deviceNameDetected));
				// The radio is enabled and labelled before setupKernelFlash runs. The empty format
				// argument leaves the label with no suffix, while a disabled radio gets a space
				// and btnDisabled.
				this.gui.kernelRadio.setEnabled(true);
				this.gui.kernelRadio.setText(this.gui.getString(R.string.radioKernel, ""));
				this.gui.setupKernelFlash();
				this.gui.logoRadio.setEnabled(true);
				this.gui.logoRadio.setText(this.gui.getString(R.string.radioLogo, ""));
				this.gui.logoRadio.setVisibility(View.VISIBLE);
				this.gui.recoveryRadio.setEnabled(true);
				this.gui.recoveryRadio.setText(this.gui.getString(R.string.radioRecovery, ""));
				// Each inline branch ends with showKernelVersion, after its radios are set.
				this.gui.showKernelVersion();
			}
			else if (this.gui.knownInitRcFiles[4].equalsIgnoreCase(this.gui.deviceCodename))
			{
				// The code is stored before the unlock check. It is therefore set even when dialog
				// 5 is shown and the device setup method is not called here.
				this.gui.flashDevice = 2;

				if (!Preferences.nandUnlocked)
					this.gui.showDialog(5);
				else
					this.gui.setupEvoDevice();
			}
			else if (this.gui.knownInitRcFiles[5].equalsIgnoreCase(this.gui.deviceCodename))
			{
				this.gui.flashDevice = 3;

				if (!Preferences.nandUnlocked)
					this.gui.showDialog(5);
				else
					this.gui.setupShiftDevice();
			}
			// EPIC
			else if (this.gui.knownInitRcFiles[6].equalsIgnoreCase(this.gui.deviceCodename))
			{
				// FlashImageTask tests code 4 before zipMode, so this device always uses the
				// bundled binary.
				this.gui.flashDevice = 4;
				this.gui.flashImageName = "epic_flash_image";
				this.gui.extractFlashTool(this.gui.flashImageName);
				this.gui.deviceModelView.setText(this.gui.getString(R.string.deviceNameSupported) + " " + this.gui.getString(R.string.deviceNameEpic) + " " + this.gui.getString(R.string.deviceNameDetected));
				this.gui.kernelRadio.setEnabled(true);
				this.gui.kernelRadio.setText(this.gui.getString(R.string.radioKernel, ""));
				this.gui.setupKernelFlash();
				this.gui.disableLogoFlash();
				// Recovery is turned off for this code. The label gets a space and btnDisabled as
				// its format argument, the same pattern the unsupported branch uses.
				this.gui.recoveryRadio.setEnabled(false);
				this.gui.recoveryRadio.setText(this.gui.getString(R.string.radioRecovery, " " + this.gui.getString(R.string.btnDisabled)));
				this.gui.showKernelVersion();
			}
			// LG Optimus
			else if ((this.gui.knownInitRcFiles[7].equalsIgnoreCase(this.gui.deviceCodename)) || (this.gui.knownInitRcFiles[8].equalsIgnoreCase(this.gui.deviceCodename)) || (this.gui.knownInitRcFiles[18].equalsIgnoreCase(this.gui.deviceCodename)) || (this.gui.knownInitRcFiles[23].equalsIgnoreCase(this.gui.deviceCodename)))
			{
				// Four models share code 5, and only the status text differs between them. The
				// final else covers knownInitRcFiles[8].
				this.gui.flashDevice = 5;
				// Besides the flash binary, this code also extracts the optimus dump, mkbootimg
				// and unpackbootimg tools before the status text is chosen.
				this.gui.flashImageName = "optimus_flash_image";
				this.gui.extractFlashTool(this.gui.flashImageName);
				this.gui.extractFlashTool("optimus_dump_image");
				this.gui.extractFlashTool("optimus_mkbootimg");
				this.gui.extractFlashTool("optimus_unpackbootimg");
				
				if (this.gui.knownInitRcFiles[7].equalsIgnoreCase(this.gui.deviceCodename))
					this.gui.deviceModelView.setText(this.gui.getString(R.string.deviceNameSupported) + " " + this.gui.getString(R.string.deviceNameOptimusTOne) + " " + this.gui.getString(R.string.deviceNameDetected));
				else if (this.gui.knownInitRcFiles[18].equalsIgnoreCase(this.gui.deviceCodename))
					this.gui.deviceModelView.setText(this.gui.getString(R.string.deviceNameSupported) + " " + this.gui.getString(R.string.deviceNameOptimusP) + " " + this.gui.getString(R.string.deviceNameDetected));
				else if (this.gui.knownInitRcFiles[23].equalsIgnoreCase(this.gui.deviceCodename))
					this.gui.deviceModelView.setText(this.gui.getString(R.string.deviceNameSupported) + " " + this.gui.getString(R.string.deviceNameOptimusSlider) + " " + this.gui.getString(R.string.deviceNameDetected));
				else
					this.gui.deviceModelView.setText(this.gui.getString(R.string.deviceNameSupported) + " " + this.gui.getString(R.string.deviceNameOptimusSV) + " " + this.gui.getString(R.string.deviceNameDetected));
					
				this.gui.kernelRadio.setEnabled(true);
				this.gui.kernelRadio.setText(this.gui.getString(R.string.radioKernel, ""));
				this.gui.setupKernelFlash();
				this.gui.disableLogoFlash();
				this.gui.recoveryRadio.setEnabled(true);
				this.gui.recoveryRadio.setText(this.gui.getString(R.string.radioRecovery, ""));
				this.gui.showKernelVersion();
			}
			// Nexus S 4G
			else if (this.gui.knownInitRcFiles[9].equalsIgnoreCase(this.gui.deviceCodename))
			{
				// Code 6 has no cat branch in FlashImageTask. Both image and zip mode run
				// evo_flash_image from homeDir with flashTarget, so flashImageName must be set
				// before extraction.
				this.gui.flashDevice = 6;
				this.gui.flashImageName = "evo_flash_image";
				this.gui.extractFlashTool(this.gui.flashImageName);
				this.gui.extractFlashTool("evo_dump_image");
				this.gui.extractFlashTool("evo_mkbootimg");
				this.gui.extractFlashTool("evo_unpackbootimg");
				this.gui.deviceModelView.setText(this.gui.getString(R.string.deviceNameSupported) + " " + this.gui.getString(R.string.deviceNameNexusS4G) + " " + this.gui.getString(R.string.deviceNameDetected));
				this.gui.kernelRadio.setEnabled(true);
				this.gui.kernelRadio.setText(this.gui.getString(R.string.radioKernel, ""));
				this.gui.setupKernelFlash();
				this.gui.disableLogoFlash();
				this.gui.recoveryRadio.setEnabled(true);
				this.gui.recoveryRadio.setText(this.gui.getString(R.string.radioRecovery, ""));
				this.gui.showKernelVersion();
			}
			else if (this.gui.knownInitRcFiles[10].equalsIgnoreCase(this.gui.deviceCodename) || (this.gui.knownInitRcFiles[11].equalsIgnoreCase(this.gui.deviceCodename)))
			{
				// Entries 10 and 11 of knownInitRcFiles share code 7, and like the other deferred
				// branches they wait on Preferences.nandUnlocked.
				this.gui.flashDevice = 7;

				if (!Preferences.nandUnlocked)
					this.gui.showDialog(5);
				else
					this.gui.setupEvo3dDevice();
			}
			else if ((this.gui.knownInitRcFiles[12].equalsIgnoreCase(this.gui.deviceCodename)))
			{
				this.gui.flashDevice = 8;

				if (!Preferences.nandUnlocked)
					this.gui.showDialog(5);
				else
					this.gui.setupVividDevice();
			}
			else if (this.gui.knownInitRcFiles[13].equalsIgnoreCase(this.gui.deviceCodename))
			{
				this.gui.flashDevice = 9;

				if (!Preferences.nandUnlocked)
					this.gui.showDialog(5);
				else
					this.gui.setupAmazeDevice();
			}
			// Galaxy Nexus
			else if (this.gui.knownInitRcFiles[14].equalsIgnoreCase(this.gui.deviceCodename))
			{
				// No flashImageName is set here. FlashImageTask writes code 10 with cat straight
				// to the partition, in both image and zip mode.
				this.gui.flashDevice = 10;
				this.gui.extractFlashTool("evo_dump_image");
				this.gui.extractFlashTool("evo_mkbootimg");
				this.gui.extractFlashTool("evo_unpackbootimg");
				this.gui.deviceModelView.setText(this.gui.getString(R.string.deviceNameSupported) + " " + this.gui.getString(R.string.deviceNameGalaxyNexus) + " " + this.gui.getString(R.string.deviceNameDetected));
				this.gui.kernelRadio.setEnabled(true);
				this.gui.kernelRadio.setText(this.gui.getString(R.string.radioKernel, ""));
				this.gui.setupKernelFlash();
				this.gui.disableLogoFlash();
				this.gui.recoveryRadio.setEnabled(true);
				this.gui.recoveryRadio.setText(this.gui.getString(R.string.radioRecovery, ""));
				this.gui.showKernelVersion();

			}
			else if ((this.gui.knownInitRcFiles[15].equalsIgnoreCase(this.gui.deviceCodename)) || (this.gui.knownBuildDevices[0].equalsIgnoreCase(this.gui.deviceCodename)))
			{
				// This branch also checks knownBuildDevices, so entry 0 there selects the same
				// code 11 as knownInitRcFiles[15].
				this.gui.flashDevice = 11;
				if (!Preferences.nandUnlocked)
					this.gui.showDialog(5);
				else
				{
					this.gui.setupEvo4gLteDevice();
				}
			}
			else if (this.gui.knownBuildDevices[5].equalsIgnoreCase(this.gui.deviceCodename) || this.gui.knownBuildDevices[9].equalsIgnoreCase(this.gui.deviceCodename))
			{
				// Codes are not assigned in chain order: 22, 23 and 27 come before code 12 below.
				// Order matters only when two entries could both match the same deviceCodename,
				// and then the earlier branch wins.
				this.gui.flashDevice = 22;
				
				if (!Preferences.nandUnlocked)
					this.gui.showDialog(5);
				else
					this.gui.setupSprintHtcOneDevice();
			}
			else if (this.gui.knownBuildDevices[6].equalsIgnoreCase(this.gui.deviceCodename) || this.gui.knownBuildDevices[7].equalsIgnoreCase(this.gui.deviceCodename))
			{
				this.gui.flashDevice = 23;

				if (!Preferences.nandUnlocked)
					this.gui.showDialog(5);
				else
					this.gui.setupGsmHtcOneM7Device();
			}
			else if (this.gui.knownBuildDevices[10].equalsIgnoreCase(this.gui.deviceCodename))
			{
				this.gui.flashDevice = 27;

				if (!Preferences.nandUnlocked)
					this.gui.showDialog(5);
				else
					this.gui.setupGsmHtcOneM8Device();
			}
			// Nexus 7
			else if ((this.gui.knownInitRcFiles[16].equalsIgnoreCase(this.gui.deviceCodename)))
			{
				// Code 12 extracts the helpers but sets no flashImageName. FlashImageTask writes
				// it with cat to the sdhci-tegra.3 SOS partition, or to LNX when zipSelectedFlag
				// is set.
				this.gui.flashDevice = 12;
				this.gui.extractFlashTool("evo_dump_image");
				this.gui.extractFlashTool("evo_mkbootimg");
				this.gui.extractFlashTool("evo_unpackbootimg");
				this.gui.deviceModelView.setText(this.gui.getString(R.string.deviceNameSupported) + " " + this.gui.getString(R.string.deviceNameNexus7) + " " + this.gui.getString(R.string.deviceNameDetected));
				this.gui.kernelRadio.setEnabled(true);
				this.gui.kernelRadio.setText(this.gui.getString(R.string.radioKernel, ""));
				this.gui.setupKernelFlash();
				this.gui.disableLogoFlash();
				this.gui.recoveryRadio.setEnabled(true);
				this.gui.recoveryRadio.setText(this.gui.getString(R.string.radioRecovery, ""));
				this.gui.showKernelVersion();

			}
			// One X
			else if (this.gui.knownInitRcFiles[17].equalsIgnoreCase(this.gui.deviceCodename))
			{
				// Unlike the other deferred branches, this one calls a static setup method and
				// passes the activity in.
				this.gui.flashDevice = 13;
				if (!Preferences.nandUnlocked)
					this.gui.showDialog(5);
				else
					FlashImageGUI.setupOneXDevice(this.gui);
			}
			else if (this.gui.knownInitRcFiles[19].equalsIgnoreCase(this.gui.deviceCodename) || (this.gui.knownBuildDevices[1].equalsIgnoreCase(this.gui.deviceCodename)))
			{
				this.gui.flashDevice = 14;
				if (!Preferences.nandUnlocked)
					this.gui.showDialog(5);
				else
				{
					this.gui.setupOneSDevice();
				}
			}
			else if (this.gui.knownInitRcFiles[20].equalsIgnoreCase(this.gui.deviceCodename) || (this.gui.knownBuildDevices[2].equalsIgnoreCase(this.gui.deviceCodename)))
			{
				this.gui.flashDevice = 15;
				if (!Preferences.nandUnlocked)
					this.gui.showDialog(5);
				else
				{
					this.gui.setupOneXlDevice();
				}
			}
			// Nexus 4
			else if ((this.gui.knownInitRcFiles[21].equalsIgnoreCase(this.gui.deviceCodename)))
			{
				// Code 16 is one of the msm_sdcc.1 codes in FlashImageTask. It is written with cat
				// to recovery, or to boot when zipSelectedFlag is set, so no flashImageName is
				// needed.
				this.gui.flashDevice = 16;
				this.gui.extractFlashTool("evo_dump_image");
				this.gui.extractFlashTool("evo_mkbootimg");
				this.gui.extractFlashTool("evo_unpackbootimg");
				this.gui.deviceModelView.setText(this.gui.getString(R.string.deviceNameSupported) + " " + this.gui.getString(R.string.deviceNameNexus4) + " " + this.gui.getString(R.string.deviceNameDetected));
				this.gui.kernelRadio.setEnabled(true);
				this.gui.kernelRadio.setText(this.gui.getString(R.string.radioKernel, ""));
				this.gui.setupKernelFlash();
				this.gui.disableLogoFlash();
				this.gui.recoveryRadio.setEnabled(true);
				this.gui.recoveryRadio.setText(this.gui.getString(R.string.radioRecovery, ""));
				this.gui.showKernelVersion();

			}
			// Nexus5, 6
			else if ((this.gui.knownInitRcFiles[25].equalsIgnoreCase(this.gui.deviceCodename)) || (this.gui.knownInitRcFiles[26].equalsIgnoreCase(this.gui.deviceCodename)))
			{
				// Nexus5
				if ((this.gui.knownInitRcFiles[25].equalsIgnoreCase(this.gui.deviceCodename)))
				{
					// Code 25 extracts n5_mkbootimg in place of the evo_mkbootimg that the other
					// codes use.
					this.gui.flashDevice = 25;
					this.gui.extractFlashTool("evo_dump_image");
					this.gui.extractFlashTool("n5_mkbootimg");
					this.gui.extractFlashTool("evo_unpackbootimg");
					this.gui.deviceModelView.setText(this.gui.getString(R.string.deviceNameSupported) + " " + this.gui.getString(R.string.deviceNameNexus5) + " " + this.gui.getString(R.string.deviceNameDetected));
				}
				// Nexus6
				else if ((this.gui.knownInitRcFiles[26].equalsIgnoreCase(this.gui.deviceCodename)))
				{
					// Code 29 extracts no tools here. Its flash in FlashImageTask is a cat to
					// msm_sdcc.1 and needs no bundled binary.
					this.gui.flashDevice = 29;
					this.gui.deviceModelView.setText(this.gui.getString(R.string.deviceNameSupported) + " " + this.gui.getString(R.string.deviceNameNexus6) + " " + this.gui.getString(R.string.deviceNameDetected));
				}
				// The outer test admits only entries 25 and 26, so one of the two inner branches
				// has always set flashDevice before these shared steps run.
				this.gui.kernelRadio.setEnabled(true);
				this.gui.kernelRadio.setText(this.gui.getString(R.string.radioKernel, ""));
				this.gui.setupKernelFlash();
				this.gui.disableLogoFlash();
				this.gui.recoveryRadio.setEnabled(true);
				this.gui.recoveryRadio.setText(this.gui.getString(R.string.radioRecovery, ""));
				this.gui.showKernelVersion();
			}
			// OnePlusOne
			else if ((this.gui.knownBuildDevices[11].equalsIgnoreCase(this.gui.deviceCodename)))
			{
				// Code 28 prepares mkbootimg and unpackbootimg but not a dump_image helper. Its
				// flash goes through the msm_sdcc.1 partitions.
				this.gui.flashDevice = 28;
				this.gui.extractFlashTool("evo_mkbootimg");
				this.gui.extractFlashTool("evo_unpackbootimg");
				this.gui.deviceModelView.setText(this.gui.getString(R.string.deviceNameSupported) + " " + this.gui.getString(R.string.deviceNameOnePlusOne) + " " + this.gui.getString(R.string.deviceNameDetected));
				this.gui.kernelRadio.setEnabled(true);
				this.gui.kernelRadio.setText(this.gui.getString(R.string.radioKernel, ""));
				this.gui.setupKernelFlash();
				this.gui.disableLogoFlash();
				this.gui.recoveryRadio.setEnabled(true);
				this.gui.recoveryRadio.setText(this.gui.getString(R.string.radioRecovery, ""));
				this.gui.showKernelVersion();
			}
			// Samsung Galaxy S3 Sprint
			else if (this.gui.knownBuildDevices[4].equalsIgnoreCase(this.gui.deviceCodename))
			{
				// Codes 19 and 24 repeat the code 28 setup, with only the model string changed.
				// Both are in the msm_sdcc.1 group of FlashImageTask.
				this.gui.flashDevice = 19;
				this.gui.extractFlashTool("evo_mkbootimg");
				this.gui.extractFlashTool("evo_unpackbootimg");
				this.gui.deviceModelView.setText(this.gui.getString(R.string.deviceNameSupported) + " " + this.gui.getString(R.string.deviceNameSGS3Sprint) + " " + this.gui.getString(R.string.deviceNameDetected));
				this.gui.kernelRadio.setEnabled(true);
				this.gui.kernelRadio.setText(this.gui.getString(R.string.radioKernel, ""));
				this.gui.setupKernelFlash();
				this.gui.disableLogoFlash();
				this.gui.recoveryRadio.setEnabled(true);
				this.gui.recoveryRadio.setText(this.gui.getString(R.string.radioRecovery, ""));
				this.gui.showKernelVersion();
			}
			// Samsung Galaxy S4 Sprint
			else if (this.gui.knownBuildDevices[8].equalsIgnoreCase(this.gui.deviceCodename))
			{
				this.gui.flashDevice = 24;
				this.gui.extractFlashTool("evo_mkbootimg");
				this.gui.extractFlashTool("evo_unpackbootimg");
				this.gui.deviceModelView.setText(this.gui.getString(R.string.deviceNameSupported) + " " + this.gui.getString(R.string.deviceNameSGS4Sprint) + " " + this.gui.getString(R.string.deviceNameDetected));
				this.gui.kernelRadio.setEnabled(true);
				this.gui.kernelRadio.setText(this.gui.getString(R.string.radioKernel, ""));
				this.gui.setupKernelFlash();
				this.gui.disableLogoFlash();
				this.gui.recoveryRadio.setEnabled(true);
				this.gui.recoveryRadio.setText(this.gui.getString(R.string.radioRecovery, ""));
				this.gui.showKernelVersion();
			}			
			// Nexus 10
			else if ((this.gui.knownInitRcFiles[22].equalsIgnoreCase(this.gui.deviceCodename)))
			{
				// Code 17 is written with cat through dw_mmc.0 in FlashImageTask: to recovery by
				// default, or to boot when zipSelectedFlag is set.
				this.gui.flashDevice = 17;
				this.gui.extractFlashTool("evo_dump_image");
				this.gui.extractFlashTool("evo_mkbootimg");
				this.gui.extractFlashTool("evo_unpackbootimg");
				this.gui.deviceModelView.setText(this.gui.getString(R.string.deviceNameSupported) + " " + this.gui.getString(R.string.deviceNameNexus10) + " " + this.gui.getString(R.string.deviceNameDetected));
				this.gui.kernelRadio.setEnabled(true);
				this.gui.kernelRadio.setText(this.gui.getString(R.string.radioKernel, ""));
				this.gui.setupKernelFlash();
				this.gui.disableLogoFlash();
				this.gui.recoveryRadio.setEnabled(true);
				this.gui.recoveryRadio.setText(this.gui.getString(R.string.radioRecovery, ""));
				this.gui.showKernelVersion();
			}
			else if (this.gui.knownInitRcFiles[24].equalsIgnoreCase(this.gui.deviceCodename))
			{
				// Entry 24 of knownInitRcFiles is tested here, after several knownBuildDevices
				// checks, so the chain does not follow index order.
				this.gui.flashDevice = 21;
				if (!Preferences.nandUnlocked)
					this.gui.showDialog(5);
				else
					this.gui.setupDesireCdmaDevice();
			}		
			else if ((this.gui.knownBuildDevices[3].equalsIgnoreCase(this.gui.deviceCodename)))
			{
				this.gui.flashDevice = 18;
				if (!Preferences.nandUnlocked)
					this.gui.showDialog(5);
				else
				{
					this.gui.setupDnaDevice();
				}
			}
			else if (this.gui.knownBuildDevices[12].equalsIgnoreCase(this.gui.deviceCodename) || this.gui.knownBuildDevices[13].equalsIgnoreCase(this.gui.deviceCodename))
			{
				// knownBuildDevices entries 12 and 13 both select code 26 in the last supported
				// branch. A name that matches no entry falls through to the unsupported branch
				// below.
				this.gui.flashDevice = 26;

				if (!Preferences.nandUnlocked)
					this.gui.showDialog(5);
				else
					this.gui.setupMotoGDevice();
			}
			// Unsupported device
			else
			{
				// disable all controls
				this.gui.flashButton.setEnabled(false);
				// flashButton and browseButton are disabled only in this branch, and no supported
				// branch in this method touches them.
				this.gui.browseButton.setEnabled(false);
				this.gui.kernelRadio.setEnabled(false);
				this.gui.logoRadio.setEnabled(false);
				this.gui.recoveryRadio.setEnabled(false);
				
				FlashImageGUI.setCheckboxes(false, false);
				
				this.gui.kernelRadio.setText(this.gui.getString(R.string.radioKernel, " " + this.gui.getString(R.string.btnDisabled)));
				this.gui.logoRadio.setText(this.gui.getString(R.string.radioLogo, " " + this.gui.getString(R.string.btnDisabled)));
				this.gui.recoveryRadio.setText(this.gui.getString(R.string.radioRecovery, " " + this.gui.getString(R.string.btnDisabled)));
				this.gui.logoRadio.setText(this.gui.getString(R.string.radioLogo, " "));
				// Red text marks the unsupported state. The 16 is in setTextSize's default unit,
				// scaled pixels, and the supported branches leave colour and size unchanged.
				this.gui.deviceModelView.setTextColor(Color.RED);
				this.gui.deviceModelView.setTextSize(16);
				
				// The detailed message, which is formatted with the model name, is used only when
				// Build.MODEL is non-null. Otherwise the generic text is shown.
				if (Build.MODEL != null)
					this.gui.deviceModelView.setText(this.gui.getString(R.string.deviceNotSupportedDetails, Build.MODEL));
				else
					this.gui.deviceModelView.setText(this.gui.getString(R.string.deviceNotSupportedGeneric));

				// The kernel version is still shown for an unsupported device, before dialog 16
				// opens.
				this.gui.showKernelVersion();

				// offer to request support for this device
				this.gui.showDialog(16);
			}
			
		}
		else
		{
			// Analytics root no
			this.gui.tracker.send(MapBuilder.createEvent(FlashImageGUI.rootResultKey, this.gui.getString(R.string.confirmNo), "null", Long.valueOf(0L)).build());
			GAServiceManager.getInstance().dispatchLocal();
			
			// bad root, can't flash
			try
			{
				// Any exception from showDialog is swallowed so that onPostExecute can finish.
				// With no root the block below is skipped anyway.
				this.gui.showDialog(6);
			}
			catch (Exception e)
			{
			}
		}

		// This test reads the same Boolean as hasRoot, so everything below runs only on a rooted
		// device, after the device branch has finished.
		if (rooted)
		{
			// Set on both paths of the time test below. Together with checkAppUpdates, it is the
			// only gate for starting the update task.
			boolean updateCheckDue = false;
			
			// The what's-new dialog is shown only when the stored version is lower than
			// appVersionCode.
			FlashImageGUI.loadAppVersion(this.gui);

			// show what's new when the app version changed
			if (Preferences.whatsNewLastVersion < FlashImageGUI.appVersionCode)
				FlashImageGUI.showWhatsNewDialog(this.gui);

			Preferences.saveAppStartTime();

			// One day in milliseconds: 24 × 60 × 60 × 1000 = 86400000.
			long oneDay = 86400000;

			// The check is due only when more than one day has passed since appStartTime. For
			// example, with appStartTime 1,000,000,000 and sessionStartTime 1,090,000,000 the
			// limit is 1,086,400,000, which is exceeded, so it is due. Exactly one day is not
			// enough because the test is strict.
			if (Preferences.sessionStartTime > Preferences.appStartTime + oneDay)
			{
				if (this.gui.debugEnabled)
					Log.d("FlashImageGUI", "appCurentStartTime " + Preferences.sessionStartTime + " is > appLastStartTime " + Preferences.appStartTime + " and oneDay " + oneDay);
				updateCheckDue = true;
			}
			else
			{
				if (this.gui.debugEnabled)
					Log.d("FlashImageGUI", "appCurentStartTime " + Preferences.sessionStartTime + " is NOT > appLastStartTime " + Preferences.appStartTime + " and oneDay " + oneDay);
				updateCheckDue = false;
			}

			// The task starts only when the check is due and Preferences.checkAppUpdates is on.
			// Otherwise zipTask is left as it was.
			if ((updateCheckDue) && (Preferences.checkAppUpdates))
			{
				// The handle goes in zipTask, the same field that
				// FlashImageTask.onPostExecute sets to null, so both tasks share it.
				this.gui.zipTask = new UpdateCheckTask(this.gui).execute(new Void[0]);
			}
		}
	}
}
