package com.solmeno.flashimagegui;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

final class ZipIndexTask extends AsyncTask {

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
		gui.indexZipFile(temp[0]);

		// Count the boot.img entries to find zips that carry more than one
		int count = 0;
		for (int i = 0; i < gui.zipEntries.length; i++) {

			if (gui.zipEntries[i].contains("boot.img")) {
				count++;
			}

		}
		if (count > 1) {
			gui.multipleBootImages = true;

		} else {
			gui.multipleBootImages = false;
		}

		// 0 = AnyKernel, 1 = boot.img, 2 = recovery, 3 = nothing detected
		int detectedType = 3;

		if (gui.romZipMode && gui.multipleBootImages
				&& !gui.allowMultipleBootImages) {

			/*
			 * do not allow flashing of rom zips that hold more than one boot
			 * image
			 */

			gui.zipTypeDetected = false;

		} else {

			for (int i = 0; i < gui.zipEntries.length; i++) {

				if (!gui.romZipMode) {
					// Search for recovery type zip file only if install from
					// rom zip is unchecked
					if (gui.zipEntries[i].contains("recovery")) {

						gui.recoveryImagePath = gui.zipEntries[i];
						gui.zipType = 2;
						Log.v("FlashImageGUI", "Recovery type zip detected!");
						/*
						 * Enables for user to click on flash button if a
						 * Recovery Zip was detected
						 */
						gui.zipTypeDetected = true;
						detectedType = 2;
						break;

					} else if ("kernel/zImage".equals(gui.zipEntries[i])) {

						gui.zipType = 0;
						Log.v("FlashImageGUI", "Anykernel type zip detected!");
						/*
						 * Enables for user to click on flash button if an
						 * AnyKernel Zip was detected
						 */
						gui.zipTypeDetected = true;
						detectedType = 0;
						break;

					} else if (gui.zipEntries[i].contains(".img")) {

						gui.bootImagePath = gui.zipEntries[i];
						gui.zipType = 1;
						Log.v("FlashImageGUI", "Boot.img type zip detected!");

						// Enables for user to click on flash button if a
						// Kernel Zip was detected
						gui.zipTypeDetected = true;
						detectedType = 1;

						break;

					}

				} else {
					/*
					 * ROM zip: only boot.img entries are considered
					 */

					if (!gui.multipleBootImages) {
						// Simple search in case where only one boot.img file
						// located within zip file
						if (gui.zipEntries[i].contains("boot.img")) {

							gui.bootImagePath = gui.zipEntries[i];
							gui.zipType = 1;
							Log.v("FlashImageGUI",
									"Boot.img type zip detected!");

							gui.zipTypeDetected = true;
							detectedType = 1;

							break;

						}

					} else {
						// Several boot.img files within the zip: pick the one
						// under the folder matching the device
						if (gui.deviceInitFiles[10].equalsIgnoreCase(gui.deviceInitFile)) {

							// Returns true if any image boot.img and
							// its path that contains "shooter/" is found
							if (gui.zipEntries[i].contains("boot.img")
									&& gui.zipEntries[i].contains("shooter/")) {

								gui.bootImagePath = gui.zipEntries[i];
								gui.zipType = 1;
								Log.v("FlashImageGUI",
										"Boot.img type zip detected on multiple boot img type!");

								Log.v("FlashImageGUI", "Boot.img located at: "
										+ gui.zipEntries[i]);

								gui.zipTypeDetected = true;
								detectedType = 1;

								break;

							}

						}
						if (gui.deviceInitFiles[11].equalsIgnoreCase(gui.deviceInitFile)) {

							// Returns true if any image boot.img and
							// its path that contains "shooteru/" is found
							if (gui.zipEntries[i].contains("boot.img")
									&& gui.zipEntries[i].contains("shooteru/")) {

								gui.bootImagePath = gui.zipEntries[i];
								gui.zipType = 1;
								Log.v("FlashImageGUI",
										"Boot.img type zip detected on multiple boot img type!");

								Log.v("FlashImageGUI", "Boot.img located at: "
										+ gui.zipEntries[i]);

								gui.zipTypeDetected = true;
								detectedType = 1;

								break;

							}

						}

					}

				}

			}

			if (detectedType == 3) {

				gui.zipTypeDetected = false;
				gui.expectedZipContents = "zImage or any type of .img";

			}

		}

		// Extract the zip when it carries the module list expected for the
		// device and the detected zip type
		switch (detectedType) {
		case 0:
			if (gui.deviceId == 2 && gui.hasModules(gui.anyKernelModules2)) {
				gui.clearZipDirectory();
				gui.extractZip(gui.zipFilePath, gui.appDataDir + "/zip/", gui.extractOptions);
			}
			if (gui.deviceId == 5 && gui.hasModules(gui.anyKernelModules5)) {
				gui.clearZipDirectory();
				gui.extractZip(gui.zipFilePath, gui.appDataDir + "/zip/", gui.extractOptions);
			}
			if (gui.deviceId == 6 && gui.hasModules(gui.anyKernelModules6)) {
				gui.clearZipDirectory();
				gui.extractZip(gui.zipFilePath, gui.appDataDir + "/zip/", gui.extractOptions);
			}
			if (gui.deviceId == 10 && gui.hasModules(gui.anyKernelModules10)) {
				gui.clearZipDirectory();
				gui.extractZip(gui.zipFilePath, gui.appDataDir + "/zip/", gui.extractOptions);
			}
			if (gui.deviceId == 12 && gui.hasModules(gui.anyKernelModules12)) {
				gui.clearZipDirectory();
				gui.extractZip(gui.zipFilePath, gui.appDataDir + "/zip/", gui.extractOptions);
			}
			if (gui.deviceId == 16 && gui.hasModules(gui.anyKernelModules16)) {
				gui.clearZipDirectory();
				gui.extractZip(gui.zipFilePath, gui.appDataDir + "/zip/", gui.extractOptions);
			}
			if (gui.deviceId == 25 && gui.hasModules(gui.anyKernelModules25)) {
				gui.clearZipDirectory();
				gui.extractZip(gui.zipFilePath, gui.appDataDir + "/zip/", gui.extractOptions);
			}
			if (gui.deviceId == 17 && gui.hasModules(gui.anyKernelModules17)) {
				gui.clearZipDirectory();
				gui.extractZip(gui.zipFilePath, gui.appDataDir + "/zip/", gui.extractOptions);
			}
			if (gui.deviceId == 19 && gui.hasModules(gui.anyKernelModules19)) {
				gui.clearZipDirectory();
				gui.extractZip(gui.zipFilePath, gui.appDataDir + "/zip/", gui.extractOptions);
			}
			if (gui.deviceId == 24 && gui.hasModules(gui.anyKernelModules24)) {
				gui.clearZipDirectory();
				gui.extractZip(gui.zipFilePath, gui.appDataDir + "/zip/", gui.extractOptions);
			}
			if (gui.deviceId == 7 && gui.deviceInitFiles[10].equalsIgnoreCase(gui.deviceInitFile)
					&& gui.hasModules(gui.anyKernelModules7Shooter)) {
				gui.clearZipDirectory();
				gui.extractZip(gui.zipFilePath, gui.appDataDir + "/zip/", gui.extractOptions);
			}
			if (gui.deviceId == 7 && gui.deviceInitFiles[11].equalsIgnoreCase(gui.deviceInitFile)
					&& gui.hasModules(gui.anyKernelModules7ShooterU)) {
				gui.clearZipDirectory();
				gui.extractZip(gui.zipFilePath, gui.appDataDir + "/zip/", gui.extractOptions);
			}
			if (gui.deviceId == 8 && gui.hasModules(gui.anyKernelModules8)) {
				gui.clearZipDirectory();
				gui.extractZip(gui.zipFilePath, gui.appDataDir + "/zip/", gui.extractOptions);
			}
			if (gui.deviceId == 9 && gui.hasModules(gui.anyKernelModules9)) {
				gui.clearZipDirectory();
				gui.extractZip(gui.zipFilePath, gui.appDataDir + "/zip/", gui.extractOptions);
			}
			if (gui.deviceId == 3 && gui.hasModules(gui.anyKernelModules3)) {
				gui.clearZipDirectory();
				gui.extractZip(gui.zipFilePath, gui.appDataDir + "/zip/", gui.extractOptions);
			}
			if (gui.deviceId == 11 && gui.hasModules(gui.anyKernelModules11)) {
				gui.clearZipDirectory();
				gui.extractZip(gui.zipFilePath, gui.appDataDir + "/zip/", gui.extractOptions);
			}
			if (gui.deviceId == 22) {
				if (gui.hasModules(gui.anyKernelModules22)) {
					gui.clearZipDirectory();
					gui.extractZip(gui.zipFilePath, gui.appDataDir + "/zip/", gui.extractOptions);
				} else if (gui.hasModules(gui.anyKernelModules22Alt)) {
					gui.clearZipDirectory();
					gui.extractZip(gui.zipFilePath, gui.appDataDir + "/zip/", gui.extractOptions);
				}
			}
			if (gui.deviceId == 23) {
				if (gui.hasModules(gui.anyKernelModules23)) {
					gui.clearZipDirectory();
					gui.extractZip(gui.zipFilePath, gui.appDataDir + "/zip/", gui.extractOptions);
				} else if (gui.hasModules(gui.anyKernelModules23Alt)) {
					gui.clearZipDirectory();
					gui.extractZip(gui.zipFilePath, gui.appDataDir + "/zip/", gui.extractOptions);
				}
			}
			if (gui.deviceId == 13 && gui.hasModules(gui.anyKernelModules13)) {
				gui.clearZipDirectory();
				gui.extractZip(gui.zipFilePath, gui.appDataDir + "/zip/", gui.extractOptions);
			}
			if (gui.deviceId == 14 && gui.hasModules(gui.anyKernelModules14)) {
				gui.clearZipDirectory();
				gui.extractZip(gui.zipFilePath, gui.appDataDir + "/zip/", gui.extractOptions);
			}
			if (gui.deviceId == 15 && gui.hasModules(gui.anyKernelModules15)) {
				gui.clearZipDirectory();
				gui.extractZip(gui.zipFilePath, gui.appDataDir + "/zip/", gui.extractOptions);
			}
			if (gui.deviceId == 18 && gui.hasModules(gui.anyKernelModules18)) {
				gui.clearZipDirectory();
				gui.extractZip(gui.zipFilePath, gui.appDataDir + "/zip/", gui.extractOptions);
			}
			if (gui.deviceId == 21 && gui.hasModules(gui.anyKernelModules21)) {
				gui.clearZipDirectory();
				gui.extractZip(gui.zipFilePath, gui.appDataDir + "/zip/", gui.extractOptions);
			}
			if (gui.deviceId == 26 && gui.hasModules(gui.anyKernelModules26)) {
				gui.clearZipDirectory();
				gui.extractZip(gui.zipFilePath, gui.appDataDir + "/zip/", gui.extractOptions);
			}
			if (gui.deviceId == 28) {
			}
			break;
		case 1:
			if (gui.deviceId == 5) {
				if (gui.hasModules(gui.bootImgModules5)) {
					gui.clearZipDirectory();
					gui.extractZip(gui.zipFilePath, gui.appDataDir + "/zip/", gui.extractOptions);
				}
			} else if (gui.deviceId == 6) {
				if (gui.hasModules(gui.bootImgModules6)) {
					gui.clearZipDirectory();
					gui.extractZip(gui.zipFilePath, gui.appDataDir + "/zip/", gui.extractOptions);
				}
			} else if (gui.deviceId == 10) {
				if (gui.hasModules(gui.bootImgModules10)) {
					gui.clearZipDirectory();
					gui.extractZip(gui.zipFilePath, gui.appDataDir + "/zip/", gui.extractOptions);
				}
			} else if (gui.deviceId == 12) {
				if (gui.hasModules(gui.bootImgModules12)) {
					gui.clearZipDirectory();
					gui.extractZip(gui.zipFilePath, gui.appDataDir + "/zip/", gui.extractOptions);
				}
			} else if (gui.deviceId == 16) {
				if (gui.hasModules(gui.bootImgModules16)) {
					gui.clearZipDirectory();
					gui.extractZip(gui.zipFilePath, gui.appDataDir + "/zip/", gui.extractOptions);
				}
			} else if (gui.deviceId == 25) {
				if (gui.hasModules(gui.bootImgModules25)) {
					gui.clearZipDirectory();
					gui.extractZip(gui.zipFilePath, gui.appDataDir + "/zip/", gui.extractOptions);
				}
			} else if (gui.deviceId == 29) {
				if (gui.hasModules(gui.bootImgModules29)) {
					gui.clearZipDirectory();
					gui.extractZip(gui.zipFilePath, gui.appDataDir + "/zip/", gui.extractOptions);
				}
			} else if (gui.deviceId == 17) {
				if (gui.hasModules(gui.bootImgModules17)) {
					gui.clearZipDirectory();
					gui.extractZip(gui.zipFilePath, gui.appDataDir + "/zip/", gui.extractOptions);
				}
			} else if (gui.deviceId == 19) {
				if (gui.hasModules(gui.bootImgModules19)) {
					gui.clearZipDirectory();
					gui.extractZip(gui.zipFilePath, gui.appDataDir + "/zip/", gui.extractOptions);
				}
			} else if (gui.deviceId == 24) {
				if (gui.hasModules(gui.bootImgModules24)) {
					gui.clearZipDirectory();
					gui.extractZip(gui.zipFilePath, gui.appDataDir + "/zip/", gui.extractOptions);
				}
			} else if (gui.deviceId == 7
					&& gui.deviceInitFiles[10].equalsIgnoreCase(gui.deviceInitFile)) {
				if (gui.hasModules(gui.bootImgModules7Shooter)) {
					gui.clearZipDirectory();
					gui.extractZip(gui.zipFilePath, gui.appDataDir + "/zip/", gui.extractOptions);
				}
			} else if (gui.deviceId == 7
					&& gui.deviceInitFiles[11].equalsIgnoreCase(gui.deviceInitFile)) {
				if (gui.hasModules(gui.bootImgModules7ShooterU)) {
					gui.clearZipDirectory();
					gui.extractZip(gui.zipFilePath, gui.appDataDir + "/zip/", gui.extractOptions);
				}
			} else if (gui.deviceId == 8) {
				if (gui.hasModules(gui.bootImgModules8)) {
					gui.clearZipDirectory();
					gui.extractZip(gui.zipFilePath, gui.appDataDir + "/zip/", gui.extractOptions);
				}
			} else if (gui.deviceId == 9) {
				if (gui.hasModules(gui.bootImgModules9)) {
					gui.clearZipDirectory();
					gui.extractZip(gui.zipFilePath, gui.appDataDir + "/zip/", gui.extractOptions);
				}
			} else if (gui.deviceId == 3) {
				if (gui.hasModules(gui.bootImgModules3)) {
					gui.clearZipDirectory();
					gui.extractZip(gui.zipFilePath, gui.appDataDir + "/zip/", gui.extractOptions);
				}
			} else if (gui.deviceId == 11) {
				if (gui.hasModules(gui.bootImgModules11)) {
					gui.clearZipDirectory();
					gui.extractZip(gui.zipFilePath, gui.appDataDir + "/zip/", gui.extractOptions);
				}
			} else if (gui.deviceId == 22) {
				if (gui.hasModules(gui.bootImgModules22)) {
					gui.clearZipDirectory();
					gui.extractZip(gui.zipFilePath, gui.appDataDir + "/zip/", gui.extractOptions);
				}
			} else if (gui.deviceId == 23) {
				if (gui.hasModules(gui.bootImgModules23)) {
					gui.clearZipDirectory();
					gui.extractZip(gui.zipFilePath, gui.appDataDir + "/zip/", gui.extractOptions);
				}
			} else if (gui.deviceId == 27) {
				if (gui.hasModules(gui.bootImgModules27)) {
					gui.clearZipDirectory();
					gui.extractZip(gui.zipFilePath, gui.appDataDir + "/zip/", gui.extractOptions);
				}
			} else if (gui.deviceId == 13) {
				if (gui.hasModules(gui.bootImgModules13)) {
					gui.clearZipDirectory();
					gui.extractZip(gui.zipFilePath, gui.appDataDir + "/zip/", gui.extractOptions);
				}
			} else if (gui.deviceId == 14) {
				if (gui.hasModules(gui.bootImgModules14)) {
					gui.clearZipDirectory();
					gui.extractZip(gui.zipFilePath, gui.appDataDir + "/zip/", gui.extractOptions);
				}
			} else if (gui.deviceId == 15) {
				if (gui.hasModules(gui.bootImgModules15)) {
					gui.clearZipDirectory();
					gui.extractZip(gui.zipFilePath, gui.appDataDir + "/zip/", gui.extractOptions);
				}
			} else if (gui.deviceId == 18) {
				if (gui.hasModules(gui.bootImgModules18)) {
					gui.clearZipDirectory();
					gui.extractZip(gui.zipFilePath, gui.appDataDir + "/zip/", gui.extractOptions);
				}
			} else if (gui.deviceId == 21) {
				if (gui.hasModules(gui.bootImgModules21)) {
					gui.clearZipDirectory();
					gui.extractZip(gui.zipFilePath, gui.appDataDir + "/zip/", gui.extractOptions);
				}
			} else if (gui.deviceId == 26) {
				if (gui.hasModules(gui.bootImgModules26)) {
					gui.clearZipDirectory();
					gui.extractZip(gui.zipFilePath, gui.appDataDir + "/zip/", gui.extractOptions);
				}
			} else if (gui.deviceId == 28 && gui.hasModules(gui.bootImgModules28)) {
				gui.clearZipDirectory();
				gui.extractZip(gui.zipFilePath, gui.appDataDir + "/zip/", gui.extractOptions);
			}
			break;
		case 2:
			if (gui.hasModules(gui.recoveryModules)) {
				gui.clearZipDirectory();
				gui.extractZip(gui.zipFilePath, gui.appDataDir + "/zip/", gui.extractOptions);
			}
			break;
		default:
			break;
		}

		return null;

	}

	@Override
	protected final void onPostExecute(Object result) {

		try {
			if (gui.progressDialog != null && gui.progressDialog.isShowing()) {
				gui.progressDialog.dismiss();
			}

		} catch (Exception e) {

		}
		gui.runningTask = null;

		if (gui.zipTypeDetected) {

			gui.flashButton.setEnabled(true);
			gui.showToast(gui.getString(R.string.extractingZipFileToAppDir, gui.zipFileName));

			switch (gui.zipType) {
			case 0:
				gui.showKernelOptions();

				gui.zipTypeLabel.setText("Type of Zip File Selected: Anykernel"
						+ System.getProperty("line.separator")
						+ "kernel detected inside zip at: kernel/zImage");
				break;
			case 1:
				gui.showKernelOptions();

				gui.zipTypeLabel.setText("Type of Zip File Selected: Kernel"
						+ System.getProperty("line.separator")
						+ "kernel detected inside zip at: " + gui.bootImagePath);
				break;
			case 2:
				gui.showRecoveryOptions();

				gui.zipTypeLabel.setText("Type of Zip File Selected: Recovery"
						+ System.getProperty("line.separator")
						+ "recovery.img detected inside zip at: " + gui.recoveryImagePath);
				break;

			}

		} else {

			if (!gui.multipleBootImages) {

				gui.zipTypeLabel.setText("Type of Zip File Selected: "
						+ System.getProperty("line.separator")
						+ "Error: Zip file must contain only one of the following: recovery.img, zImage or a type of boot.img!");

				gui.flashButton.setEnabled(false);

				gui.showDialog(7);

			} else {

				if (gui.deviceId == 7) {

					gui.zipTypeLabel.setText("Type of Zip File Selected: "
							+ System.getProperty("line.separator")
							+ "Error: Zip file must contain only one of the following: recovery.img, zImage or a type of boot.img!");
					gui.flashButton.setEnabled(false);

					gui.showDialog(14);

				} else {

					gui.zipTypeLabel.setText("Type of Zip File Selected: "
							+ System.getProperty("line.separator")
							+ "Error: Zip file must contain only one of the following: recovery.img, zImage or a type of boot.img!");
					gui.flashButton.setEnabled(false);

				}

			}

		}

		gui.zipTypeLabel.setVisibility(View.VISIBLE);

	}

	@Override
	protected final void onPreExecute() {

		gui.progressDialog = new ProgressDialog(gui);

		if (!gui.romZipMode) {
			gui.progressDialog.setMessage(gui.getString(R.string.DialogMessageIndexingZip,
					gui.zipFileName));

		} else {
			gui.progressDialog.setMessage(gui.getString(
					R.string.DialogMessageIndexingZipROM, gui.zipFileName));

		}

		gui.progressDialog.setCancelable(false);
		gui.progressDialog.show();

	}

}
