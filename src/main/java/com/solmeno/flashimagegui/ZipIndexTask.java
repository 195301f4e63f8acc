/*
 * Indexes a selected zip off the UI thread, classifies it as AnyKernel, boot image or recovery,
 * and extracts it when it holds the file set required for the current flashDevice. onPreExecute
 * shows a non-cancelable progress dialog. doInBackground writes its findings into shared fields on
 * the FlashImageGUI instance: zipMode, zipContentsValid, bootImagePath, recoveryImagePath,
 * shooterDeviceMode and invalidZipEntry. onPostExecute then reads those fields on the UI thread to
 * dismiss the dialog, clear gui.zipTask, enable or disable the flash button, and describe the
 * result. The first execute argument must be the zip path, and indexZipFile must fill
 * zipFileEntries before any scan runs.
 */
package com.solmeno.flashimagegui;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

/**
 * This is a raw AsyncTask, so execute must be given String arguments for the varargs array to be a
 * String[]; any other array type makes the cast in doInBackground throw ClassCastException.
 */
final class ZipIndexTask extends AsyncTask {

	/**
	 * This activity is written from the background thread in doInBackground and read back on the
	 * UI thread in onPostExecute.
	 */
	final FlashImageGUI gui;

	ZipIndexTask(FlashImageGUI gui) {
		super();
		this.gui = gui;

	}

	@Override
	protected final Object doInBackground(Object[] params) {
		// indexes current zip file in array to determine if it is an anykernel,
		// recovery or boot type
		String[] temp = (String[]) params;
		// Only params[0] is used. The call is expected to leave the zip's entry names in
		// gui.zipFileEntries, which every loop below reads, so it must run first.
		gui.indexZipFile(temp[0]);

		// Count the boot.img entries to find zips that carry more than one
		int count = 0;
		// The count matches by substring, so any path containing boot.img counts. For example,
		// entries a/boot.img and b/boot.img give count 2 and turn on shooterDeviceMode, while an
		// empty entry list gives 0.
		for (int i = 0; i < gui.zipFileEntries.length; i++) {

			if (gui.zipFileEntries[i].contains("boot.img")) {
				count++;
			}

		}
		// shooterDeviceMode is assigned on every run, so the value from a previously indexed zip
		// never carries over.
		if (count > 1) {
			gui.shooterDeviceMode = true;

		} else {
			gui.shooterDeviceMode = false;
		}

		// 0 = AnyKernel, 1 = boot.img, 2 = recovery, 3 = nothing detected
		int detectedType = 3;

		// A zip with several boot.img entries is rejected here only when systemOnlyMode is on and
		// moduleOnlyMode is off. detectedType stays 3, so the switch below extracts nothing, and
		// invalidZipEntry is left unchanged because the check that sets it sits in the else
		// branch.
		if (gui.systemOnlyMode && gui.shooterDeviceMode
				&& !gui.moduleOnlyMode) {

			/*
			 * do not allow flashing of rom zips that hold more than one boot
			 * image
			 */

			gui.zipContentsValid = false;

		} else {

			// Entries are scanned in zip order and the scan stops at the first match, so when
			// several entries would qualify, the one listed first decides the type and path.
			for (int i = 0; i < gui.zipFileEntries.length; i++) {

				// systemOnlyMode does not change inside the loop, so every iteration takes the
				// same branch; it only selects which rules apply.
				if (!gui.systemOnlyMode) {
					// Search for recovery type zip file only if install from
					// rom zip is unchecked
					if (gui.zipFileEntries[i].contains("recovery")) {

						// The tests run in the order recovery, then exact kernel/zImage, then .img
						// for each entry. An entry such as recovery/recovery.img therefore matches
						// this first test and is treated as recovery, even though it also contains
						// .img.
						gui.recoveryImagePath = gui.zipFileEntries[i];
						gui.zipMode = 2;
						Log.v("FlashImageGUI", "Recovery type zip detected!");
						/*
						 * Enables for user to click on flash button if a
						 * Recovery Zip was detected
						 */
						gui.zipContentsValid = true;
						detectedType = 2;
						break;

					} else if ("kernel/zImage".equals(gui.zipFileEntries[i])) {

						// Only an entry named exactly kernel/zImage selects AnyKernel mode. A
						// zImage at any other path falls through, and no image path is recorded
						// for this mode.
						gui.zipMode = 0;
						Log.v("FlashImageGUI", "Anykernel type zip detected!");
						/*
						 * Enables for user to click on flash button if an
						 * AnyKernel Zip was detected
						 */
						gui.zipContentsValid = true;
						detectedType = 0;
						break;

					} else if (gui.zipFileEntries[i].contains(".img")) {

						// Any entry containing .img that did not match the earlier tests is taken
						// as the boot image, so which .img is chosen depends on where it sits in
						// the entry list.
						gui.bootImagePath = gui.zipFileEntries[i];
						gui.zipMode = 1;
						Log.v("FlashImageGUI", "Boot.img type zip detected!");

						// Enables for user to click on flash button if a
						// Kernel Zip was detected
						gui.zipContentsValid = true;
						detectedType = 1;

						break;

					}

				} else {
					/*
					 * ROM zip: only boot.img entries are considered
					 */

					if (!gui.shooterDeviceMode) {
						// Simple search in case where only one boot.img file
						// located within zip file
						if (gui.zipFileEntries[i].contains("boot.img")) {

							// In a ROM zip with a single boot.img, that entry's path is used as
							// is; recovery and zImage entries are never considered in this mode.
							gui.bootImagePath = gui.zipFileEntries[i];
							gui.zipMode = 1;
							Log.v("FlashImageGUI",
									"Boot.img type zip detected!");

							gui.zipContentsValid = true;
							detectedType = 1;

							break;

						}

					} else {
						// Several boot.img files within the zip: pick the one
						// under the folder matching the device
						if (gui.knownInitRcFiles[10].equalsIgnoreCase(gui.deviceCodename)) {

							// Returns true if any image boot.img and
							// its path that contains "shooter/" is found
							if (gui.zipFileEntries[i].contains("boot.img")
									&& gui.zipFileEntries[i].contains("shooter/")) {

								// The entry must contain both boot.img and shooter/. The trailing
								// slash matters: shooteru/boot.img does not contain shooter/, so
								// it cannot match here.
								gui.bootImagePath = gui.zipFileEntries[i];
								gui.zipMode = 1;
								Log.v("FlashImageGUI",
										"Boot.img type zip detected on multiple boot img type!");

								Log.v("FlashImageGUI", "Boot.img located at: "
										+ gui.zipFileEntries[i]);

								gui.zipContentsValid = true;
								detectedType = 1;

								break;

							}

						}
						// This is a separate if, not an else-if, so both codename tests run for
						// each entry; a match in either one breaks out of the scan.
						if (gui.knownInitRcFiles[11].equalsIgnoreCase(gui.deviceCodename)) {

							// Returns true if any image boot.img and
							// its path that contains "shooteru/" is found
							if (gui.zipFileEntries[i].contains("boot.img")
									&& gui.zipFileEntries[i].contains("shooteru/")) {

								// Same rule as above, but the required folder is shooteru/, tied
								// to the knownInitRcFiles[11] codename.
								gui.bootImagePath = gui.zipFileEntries[i];
								gui.zipMode = 1;
								Log.v("FlashImageGUI",
										"Boot.img type zip detected on multiple boot img type!");

								Log.v("FlashImageGUI", "Boot.img located at: "
										+ gui.zipFileEntries[i]);

								gui.zipContentsValid = true;
								detectedType = 1;

								break;

							}

						}

					}

				}

			}

			// This is reached when the loop ended without a break, including when the entry list
			// is empty or, in multi-boot ROM mode, when no entry sits under the matching folder.
			if (detectedType == 3) {

				gui.zipContentsValid = false;
				// This text names what the zip lacked, for use when reporting the invalid zip.
				gui.invalidZipEntry = "zImage or any type of .img";

			}

		}

		// Extract the zip when it carries the module list expected for the
		// device and the detected zip type
		switch (detectedType) {
		// Each flashDevice value has its own required-file set. validateZipEntries must pass
		// before buildZipFileLists fills validZipFilesToExtract, which extractZipEntries then
		// unpacks into homeDir/zip/. Extraction reads gui.filePath rather than the path passed to
		// execute, so both must refer to the same zip.
		case 0:
			// The device tests in this case are independent ifs, not an else-if chain, so every
			// test is evaluated; flashDevice holds a single value, so only that device's tests can
			// pass.
			if (gui.flashDevice == 2 && gui.validateZipEntries(gui.requiredFilesSequans)) {
				gui.buildZipFileLists();
				gui.extractZipEntries(gui.filePath, gui.homeDir + "/zip/", gui.validZipFilesToExtract);
			}
			if (gui.flashDevice == 5 && gui.validateZipEntries(gui.requiredFilesWirelessKernel)) {
				gui.buildZipFileLists();
				gui.extractZipEntries(gui.filePath, gui.homeDir + "/zip/", gui.validZipFilesToExtract);
			}
			if (gui.flashDevice == 6 && gui.validateZipEntries(gui.requiredFilesBcmMkbootimg)) {
				gui.buildZipFileLists();
				gui.extractZipEntries(gui.filePath, gui.homeDir + "/zip/", gui.validZipFilesToExtract);
			}
			if (gui.flashDevice == 10 && gui.validateZipEntries(gui.requiredKernelSet1)) {
				gui.buildZipFileLists();
				gui.extractZipEntries(gui.filePath, gui.homeDir + "/zip/", gui.validZipFilesToExtract);
			}
			if (gui.flashDevice == 12 && gui.validateZipEntries(gui.requiredKernelSet2)) {
				gui.buildZipFileLists();
				gui.extractZipEntries(gui.filePath, gui.homeDir + "/zip/", gui.validZipFilesToExtract);
			}
			if (gui.flashDevice == 16 && gui.validateZipEntries(gui.requiredKernelSet3)) {
				gui.buildZipFileLists();
				gui.extractZipEntries(gui.filePath, gui.homeDir + "/zip/", gui.validZipFilesToExtract);
			}
			if (gui.flashDevice == 25 && gui.validateZipEntries(gui.requiredKernelSet4)) {
				gui.buildZipFileLists();
				gui.extractZipEntries(gui.filePath, gui.homeDir + "/zip/", gui.validZipFilesToExtract);
			}
			if (gui.flashDevice == 17 && gui.validateZipEntries(gui.requiredKernelSet5)) {
				gui.buildZipFileLists();
				gui.extractZipEntries(gui.filePath, gui.homeDir + "/zip/", gui.validZipFilesToExtract);
			}
			if (gui.flashDevice == 19 && gui.validateZipEntries(gui.requiredKernelSet6)) {
				gui.buildZipFileLists();
				gui.extractZipEntries(gui.filePath, gui.homeDir + "/zip/", gui.validZipFilesToExtract);
			}
			if (gui.flashDevice == 24 && gui.validateZipEntries(gui.requiredKernelSet7)) {
				gui.buildZipFileLists();
				gui.extractZipEntries(gui.filePath, gui.homeDir + "/zip/", gui.validZipFilesToExtract);
			}
			// Device 7 chooses its required set with the same knownInitRcFiles[10] and [11]
			// codename tests that picked the shooter/ or shooteru/ folder during the scan.
			if (gui.flashDevice == 7 && gui.knownInitRcFiles[10].equalsIgnoreCase(gui.deviceCodename)
					&& gui.validateZipEntries(gui.requiredKernelSet8)) {
				gui.buildZipFileLists();
				gui.extractZipEntries(gui.filePath, gui.homeDir + "/zip/", gui.validZipFilesToExtract);
			}
			if (gui.flashDevice == 7 && gui.knownInitRcFiles[11].equalsIgnoreCase(gui.deviceCodename)
					&& gui.validateZipEntries(gui.requiredKernelSet9)) {
				gui.buildZipFileLists();
				gui.extractZipEntries(gui.filePath, gui.homeDir + "/zip/", gui.validZipFilesToExtract);
			}
			if (gui.flashDevice == 8 && gui.validateZipEntries(gui.requiredKernelSet12)) {
				gui.buildZipFileLists();
				gui.extractZipEntries(gui.filePath, gui.homeDir + "/zip/", gui.validZipFilesToExtract);
			}
			if (gui.flashDevice == 9 && gui.validateZipEntries(gui.requiredKernelSet13)) {
				gui.buildZipFileLists();
				gui.extractZipEntries(gui.filePath, gui.homeDir + "/zip/", gui.validZipFilesToExtract);
			}
			if (gui.flashDevice == 3 && gui.validateZipEntries(gui.requiredKernelSet11)) {
				gui.buildZipFileLists();
				gui.extractZipEntries(gui.filePath, gui.homeDir + "/zip/", gui.validZipFilesToExtract);
			}
			if (gui.flashDevice == 11 && gui.validateZipEntries(gui.requiredKernelSet14)) {
				gui.buildZipFileLists();
				gui.extractZipEntries(gui.filePath, gui.homeDir + "/zip/", gui.validZipFilesToExtract);
			}
			// Device 22 accepts either requiredKernelSet20 or requiredBootZImageSet. The else-if
			// tries the second set only when the first fails, so extraction happens at most once.
			if (gui.flashDevice == 22) {
				if (gui.validateZipEntries(gui.requiredKernelSet20)) {
					gui.buildZipFileLists();
					gui.extractZipEntries(gui.filePath, gui.homeDir + "/zip/", gui.validZipFilesToExtract);
				} else if (gui.validateZipEntries(gui.requiredBootZImageSet)) {
					gui.buildZipFileLists();
					gui.extractZipEntries(gui.filePath, gui.homeDir + "/zip/", gui.validZipFilesToExtract);
				}
			}
			// Device 23 follows the same fallback, with requiredKernelSet21 first and then
			// requiredBootZImageSet2.
			if (gui.flashDevice == 23) {
				if (gui.validateZipEntries(gui.requiredKernelSet21)) {
					gui.buildZipFileLists();
					gui.extractZipEntries(gui.filePath, gui.homeDir + "/zip/", gui.validZipFilesToExtract);
				} else if (gui.validateZipEntries(gui.requiredBootZImageSet2)) {
					gui.buildZipFileLists();
					gui.extractZipEntries(gui.filePath, gui.homeDir + "/zip/", gui.validZipFilesToExtract);
				}
			}
			if (gui.flashDevice == 13 && gui.validateZipEntries(gui.requiredKernelSet15)) {
				gui.buildZipFileLists();
				gui.extractZipEntries(gui.filePath, gui.homeDir + "/zip/", gui.validZipFilesToExtract);
			}
			if (gui.flashDevice == 14 && gui.validateZipEntries(gui.requiredKernelSet16)) {
				gui.buildZipFileLists();
				gui.extractZipEntries(gui.filePath, gui.homeDir + "/zip/", gui.validZipFilesToExtract);
			}
			if (gui.flashDevice == 15 && gui.validateZipEntries(gui.requiredKernelSet17)) {
				gui.buildZipFileLists();
				gui.extractZipEntries(gui.filePath, gui.homeDir + "/zip/", gui.validZipFilesToExtract);
			}
			if (gui.flashDevice == 18 && gui.validateZipEntries(gui.requiredKernelSet18)) {
				gui.buildZipFileLists();
				gui.extractZipEntries(gui.filePath, gui.homeDir + "/zip/", gui.validZipFilesToExtract);
			}
			if (gui.flashDevice == 21 && gui.validateZipEntries(gui.requiredKernelSet19)) {
				gui.buildZipFileLists();
				gui.extractZipEntries(gui.filePath, gui.homeDir + "/zip/", gui.validZipFilesToExtract);
			}
			if (gui.flashDevice == 26 && gui.validateZipEntries(gui.requiredKernelSet22)) {
				gui.buildZipFileLists();
				gui.extractZipEntries(gui.filePath, gui.homeDir + "/zip/", gui.validZipFilesToExtract);
			}
			// Devices 26 and 28 share requiredKernelSet22 in this case.
			if (gui.flashDevice == 28) {
				if (gui.validateZipEntries(gui.requiredKernelSet22)) {
					gui.buildZipFileLists();
					gui.extractZipEntries(gui.filePath, gui.homeDir + "/zip/", gui.validZipFilesToExtract);
				}
			}
			break;
		// Unlike case 0, this case is an else-if chain, so only the first matching device branch
		// is tried. A device with no branch here, such as 2, extracts nothing, but
		// zipContentsValid keeps the value the scan gave it.
		case 1:
			if (gui.flashDevice == 5) {
				if (gui.validateZipEntries(gui.requiredFilesWirelessImage)) {
					gui.buildZipFileLists();
					gui.extractZipEntries(gui.filePath, gui.homeDir + "/zip/", gui.validZipFilesToExtract);
				}
			} else if (gui.flashDevice == 6) {
				if (gui.validateZipEntries(gui.requiredFilesBcmImage)) {
					gui.buildZipFileLists();
					gui.extractZipEntries(gui.filePath, gui.homeDir + "/zip/", gui.validZipFilesToExtract);
				}
			} else if (gui.flashDevice == 10) {
				if (gui.validateZipEntries(gui.requiredBootImgSet1)) {
					gui.buildZipFileLists();
					gui.extractZipEntries(gui.filePath, gui.homeDir + "/zip/", gui.validZipFilesToExtract);
				}
			} else if (gui.flashDevice == 12) {
				if (gui.validateZipEntries(gui.requiredBootImgSet2)) {
					gui.buildZipFileLists();
					gui.extractZipEntries(gui.filePath, gui.homeDir + "/zip/", gui.validZipFilesToExtract);
				}
			} else if (gui.flashDevice == 16) {
				if (gui.validateZipEntries(gui.requiredBootImgSet3)) {
					gui.buildZipFileLists();
					gui.extractZipEntries(gui.filePath, gui.homeDir + "/zip/", gui.validZipFilesToExtract);
				}
			} else if (gui.flashDevice == 25) {
				if (gui.validateZipEntries(gui.requiredBootImgSet4)) {
					gui.buildZipFileLists();
					gui.extractZipEntries(gui.filePath, gui.homeDir + "/zip/", gui.validZipFilesToExtract);
				}
			} else if (gui.flashDevice == 29) {
				if (gui.validateZipEntries(gui.requiredBootImgSet5)) {
					gui.buildZipFileLists();
					gui.extractZipEntries(gui.filePath, gui.homeDir + "/zip/", gui.validZipFilesToExtract);
				}
			} else if (gui.flashDevice == 17) {
				if (gui.validateZipEntries(gui.requiredBootImgSet6)) {
					gui.buildZipFileLists();
					gui.extractZipEntries(gui.filePath, gui.homeDir + "/zip/", gui.validZipFilesToExtract);
				}
			} else if (gui.flashDevice == 19) {
				if (gui.validateZipEntries(gui.requiredBootImgSet7)) {
					gui.buildZipFileLists();
					gui.extractZipEntries(gui.filePath, gui.homeDir + "/zip/", gui.validZipFilesToExtract);
				}
			} else if (gui.flashDevice == 24) {
				if (gui.validateZipEntries(gui.requiredBootImgSet8)) {
					gui.buildZipFileLists();
					gui.extractZipEntries(gui.filePath, gui.homeDir + "/zip/", gui.validZipFilesToExtract);
				}
			} else if (gui.flashDevice == 7
					&& gui.knownInitRcFiles[10].equalsIgnoreCase(gui.deviceCodename)) {
				if (gui.validateZipEntries(gui.requiredBootImgSet9)) {
					gui.buildZipFileLists();
					gui.extractZipEntries(gui.filePath, gui.homeDir + "/zip/", gui.validZipFilesToExtract);
				}
			} else if (gui.flashDevice == 7
					&& gui.knownInitRcFiles[11].equalsIgnoreCase(gui.deviceCodename)) {
				if (gui.validateZipEntries(gui.requiredBootImgSet10)) {
					gui.buildZipFileLists();
					gui.extractZipEntries(gui.filePath, gui.homeDir + "/zip/", gui.validZipFilesToExtract);
				}
			} else if (gui.flashDevice == 8) {
				if (gui.validateZipEntries(gui.requiredBootImgSet12)) {
					gui.buildZipFileLists();
					gui.extractZipEntries(gui.filePath, gui.homeDir + "/zip/", gui.validZipFilesToExtract);
				}
			} else if (gui.flashDevice == 9) {
				if (gui.validateZipEntries(gui.requiredBootImgSet13)) {
					gui.buildZipFileLists();
					gui.extractZipEntries(gui.filePath, gui.homeDir + "/zip/", gui.validZipFilesToExtract);
				}
			} else if (gui.flashDevice == 3) {
				if (gui.validateZipEntries(gui.requiredBootImgSet11)) {
					gui.buildZipFileLists();
					gui.extractZipEntries(gui.filePath, gui.homeDir + "/zip/", gui.validZipFilesToExtract);
				}
			} else if (gui.flashDevice == 11) {
				if (gui.validateZipEntries(gui.requiredBootImgSet14)) {
					gui.buildZipFileLists();
					gui.extractZipEntries(gui.filePath, gui.homeDir + "/zip/", gui.validZipFilesToExtract);
				}
			} else if (gui.flashDevice == 22) {
				if (gui.validateZipEntries(gui.requiredBootImgSet20)) {
					gui.buildZipFileLists();
					gui.extractZipEntries(gui.filePath, gui.homeDir + "/zip/", gui.validZipFilesToExtract);
				}
			} else if (gui.flashDevice == 23) {
				if (gui.validateZipEntries(gui.requiredBootImgSet21)) {
					gui.buildZipFileLists();
					gui.extractZipEntries(gui.filePath, gui.homeDir + "/zip/", gui.validZipFilesToExtract);
				}
			} else if (gui.flashDevice == 27) {
				if (gui.validateZipEntries(gui.requiredBootImgSet15)) {
					gui.buildZipFileLists();
					gui.extractZipEntries(gui.filePath, gui.homeDir + "/zip/", gui.validZipFilesToExtract);
				}
			} else if (gui.flashDevice == 13) {
				if (gui.validateZipEntries(gui.requiredBootImgSet16)) {
					gui.buildZipFileLists();
					gui.extractZipEntries(gui.filePath, gui.homeDir + "/zip/", gui.validZipFilesToExtract);
				}
			} else if (gui.flashDevice == 14) {
				if (gui.validateZipEntries(gui.requiredBootImgSet17)) {
					gui.buildZipFileLists();
					gui.extractZipEntries(gui.filePath, gui.homeDir + "/zip/", gui.validZipFilesToExtract);
				}
			} else if (gui.flashDevice == 15) {
				if (gui.validateZipEntries(gui.requiredBootImgSet18)) {
					gui.buildZipFileLists();
					gui.extractZipEntries(gui.filePath, gui.homeDir + "/zip/", gui.validZipFilesToExtract);
				}
			} else if (gui.flashDevice == 18) {
				if (gui.validateZipEntries(gui.requiredBootImgSet19)) {
					gui.buildZipFileLists();
					gui.extractZipEntries(gui.filePath, gui.homeDir + "/zip/", gui.validZipFilesToExtract);
				}
			} else if (gui.flashDevice == 21) {
				if (gui.validateZipEntries(gui.requiredBootImgSet22)) {
					gui.buildZipFileLists();
					gui.extractZipEntries(gui.filePath, gui.homeDir + "/zip/", gui.validZipFilesToExtract);
				}
			} else if (gui.flashDevice == 26) {
				if (gui.validateZipEntries(gui.requiredBootImgSet23)) {
					gui.buildZipFileLists();
					gui.extractZipEntries(gui.filePath, gui.homeDir + "/zip/", gui.validZipFilesToExtract);
				}
			} else if (gui.flashDevice == 28 && gui.validateZipEntries(gui.requiredBootImgSet24)) {
				gui.buildZipFileLists();
				gui.extractZipEntries(gui.filePath, gui.homeDir + "/zip/", gui.validZipFilesToExtract);
			}
			break;
		// Recovery zips use one required set for every device.
		case 2:
			if (gui.validateZipEntries(gui.requiredRecoverySet)) {
				gui.buildZipFileLists();
				gui.extractZipEntries(gui.filePath, gui.homeDir + "/zip/", gui.validZipFilesToExtract);
			}
			break;
		default:
			break;
		}

		// The result is unused; every outcome reaches onPostExecute through the gui fields.
		return null;

	}

	@Override
	protected final void onPostExecute(Object result) {

		// Any exception thrown while dismissing is caught and ignored, so the rest of the UI
		// update still runs.
		try {
			if (gui.flashProgressDialog != null && gui.flashProgressDialog.isShowing()) {
				gui.flashProgressDialog.dismiss();
			}

		} catch (Exception e) {

		}
		// Drops the activity's reference to this task now that it has finished.
		gui.zipTask = null;

		// This flag depends only on type detection in doInBackground; whether the required-file
		// check passed and extraction ran does not change it.
		if (gui.zipContentsValid) {

			gui.flashButton.setEnabled(true);
			gui.showShortToast(gui.getString(R.string.extractingZipFileToAppDir, gui.fileName));

			// zipContentsValid is assigned on every run and is true only after a detection, so
			// zipMode here always holds the value set by this run.
			switch (gui.zipMode) {
			case 0:
				// AnyKernel and boot image zips share the kernel flash setup; only the text shown
				// differs.
				gui.setupKernelFlash();

				// The description uses the platform line separator, so each line of the text sits
				// on its own row in the view.
				gui.zipTypeView.setText("Type of Zip File Selected: Anykernel"
						+ System.getProperty("line.separator")
						+ "kernel detected inside zip at: kernel/zImage");
				break;
			case 1:
				gui.setupKernelFlash();

				gui.zipTypeView.setText("Type of Zip File Selected: Kernel"
						+ System.getProperty("line.separator")
						+ "kernel detected inside zip at: " + gui.bootImagePath);
				break;
			case 2:
				// Recovery zips switch the screen to recovery flashing and show the
				// recoveryImagePath found in the scan.
				gui.setupRecoveryFlash();

				gui.zipTypeView.setText("Type of Zip File Selected: Recovery"
						+ System.getProperty("line.separator")
						+ "recovery.img detected inside zip at: " + gui.recoveryImagePath);
				break;

			}

		} else {

			// In the error path, the dialog shown depends on whether several boot.img entries were
			// found and, if so, whether flashDevice is 7. Other multi-boot devices get only the
			// error text and a disabled button.
			if (!gui.shooterDeviceMode) {

				gui.zipTypeView.setText("Type of Zip File Selected: "
						+ System.getProperty("line.separator")
						+ "Error: Zip file must contain only one of the following: recovery.img, zImage or a type of boot.img!");

				// The button is disabled before the dialog opens, so the invalid zip cannot be
				// flashed from this screen.
				gui.flashButton.setEnabled(false);

				gui.showDialog(7);

			} else {

				if (gui.flashDevice == 7) {

					gui.zipTypeView.setText("Type of Zip File Selected: "
							+ System.getProperty("line.separator")
							+ "Error: Zip file must contain only one of the following: recovery.img, zImage or a type of boot.img!");
					gui.flashButton.setEnabled(false);

					gui.showDialog(14);

				} else {

					gui.zipTypeView.setText("Type of Zip File Selected: "
							+ System.getProperty("line.separator")
							+ "Error: Zip file must contain only one of the following: recovery.img, zImage or a type of boot.img!");
					gui.flashButton.setEnabled(false);

				}

			}

		}

		// The view is made visible on every outcome, so whichever text was set above is shown.
		gui.zipTypeView.setVisibility(View.VISIBLE);

	}

	@Override
	protected final void onPreExecute() {

		// A new dialog is built for each run and stored on gui so that onPostExecute can dismiss
		// it.
		gui.flashProgressDialog = new ProgressDialog(gui);

		// The message uses the zip wording or the ROM wording depending on systemOnlyMode; both
		// are formatted with gui.fileName.
		if (!gui.systemOnlyMode) {
			gui.flashProgressDialog.setMessage(gui.getString(R.string.DialogMessageIndexingZip,
					gui.fileName));

		} else {
			gui.flashProgressDialog.setMessage(gui.getString(
					R.string.DialogMessageIndexingZipROM, gui.fileName));

		}

		// The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it.
		gui.flashProgressDialog.setCancelable(false);
		gui.flashProgressDialog.show();

	}

}
