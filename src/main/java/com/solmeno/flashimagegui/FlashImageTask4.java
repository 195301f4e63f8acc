package com.solmeno.flashimagegui;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStreamReader;

final class FlashImageTask4 extends AsyncTask {

	final FlashImageGUI gui;

	FlashImageTask4(FlashImageGUI gui) {
		super();
		this.gui = gui;

	}

	@Override
	protected final Object doInBackground(Object[] params) {

		return flashImage();

	}

	@Override
	protected final void onPostExecute(Object result) {

		String r = (String) result;

		try {
			if (gui.progressDialog != null && gui.progressDialog.isShowing()) {
				gui.progressDialog.dismiss();
			}

		} catch (Exception e) {

		}
		gui.runningTask = null;

		if (!isCancelled()) {

			gui.handleFlashResult(r);

		}

	}

	private String flashImage() {
		String result = "";
		if (gui.flashPartition != null && gui.zipFilePath != null) {

			try {

				Process p = Runtime.getRuntime().exec("su");
				String mount_cmd;

				DataOutputStream os = new DataOutputStream(p.getOutputStream());

				if (gui.deviceInitFiles[7].equalsIgnoreCase(gui.deviceInitFile)) {

					mount_cmd = "mount -o remount,rw /dev/block/mtdblock1 /system"
							+ "\n";

				} else {
					if ("init.p500.rc".equalsIgnoreCase(gui.deviceInitFile)) {

						mount_cmd = "mount -o remount,rw /dev/block/mtdblock4 /system"
								+ "\n";

					} else {

						if (gui.deviceInitFiles[23].equalsIgnoreCase(gui.deviceInitFile)) {

							mount_cmd = "mount -o remount,rw /dev/block/mtdblock6 /system"
									+ "\n";

						} else {

							mount_cmd = "mount -o remount,rw /dev/block/mtdblock5 /system"
									+ "\n";

						}

					}

				}

				if (gui.debugLogging)
					Log.v("FlashImageGUI", "Remount system executed: "
							+ mount_cmd);

				os.write(mount_cmd.getBytes());
				Thread.sleep(2000);
				os.flush();

				for (int i = 0; i < gui.moduleFiles.length; i++) {
					// Copy each extracted module to its destination path
					String copy = "cat " + shellQuote(gui.appDataDir + "/zip/" + gui.moduleFiles[i])
							+ " > " + shellQuote("/" + gui.moduleFiles[i]) + "\n";

					os.write(copy.getBytes());

					if (gui.debugLogging)
						Log.v("FlashImageGUI", "Source module: " + gui.appDataDir
								+ "/zip/" + gui.moduleFiles[i]
								+ " copied to destination module: /"
								+ gui.moduleFiles[i] + "");

					Thread.sleep(2000);
					os.flush();

				}

				if (FlashImageGUI.clearCacheCheckBox.isChecked()) {

					String clear_cache = "rm -r /cache/" + "\n";

					os.write(clear_cache.getBytes());
					os.flush();

					if (gui.debugLogging)
						Log.v("FlashImageGUI",
								"Cleared Cache: " + clear_cache + "");

				}

				if (FlashImageGUI.clearDalvikCheckBox.isChecked()) {
					String clear_dalvikcache = "rm -r /data/dalvik-cache/"
							+ "\n";
					os.write(clear_dalvikcache.getBytes());
					os.flush();

					if (gui.debugLogging)
						Log.v("FlashImageGUI", "Cleared Dalvik: "
								+ clear_dalvikcache + "");
				}

				String command = "";

				if (gui.zipType == 0) {
					// AnyKernel zip: dump the current boot image, unpack it
					// and rebuild it around the new kernel
					String dump_image = gui.appDataDir + "/optimus_dump_image boot "
							+ gui.appDataDir + "/boot.img" + "\n";
					os.write(dump_image.getBytes());

					if (gui.debugLogging)
						Log.v("FlashImageGUI", "Dump Image executed: "
								+ dump_image);

					Thread.sleep(4000);
					os.flush();

					File dumpimg = new File(gui.appDataDir + "/boot.img");
					if (gui.debugLogging) {
						boolean status = dumpimg.exists();
						Log.v("FlashImageGUI",
								"Did Dump image created " + gui.appDataDir
										+ "/boot.img successfully? " + status);
					}

					/*
					 * Unpacks the dumped boot.img into its kernel, ramdisk,
					 * cmdline and base files
					 */
					String run_unpack = gui.appDataDir + "/optimus_unpackbootimg "
							+ gui.appDataDir + "/boot.img " + gui.appDataDir + "/\n";
					os.write(run_unpack.getBytes());
					if (gui.debugLogging)
						Log.v("FlashImageGUI", "Unpackbootimg executed: "
								+ run_unpack);

					Thread.sleep(4000);
					os.flush();

					File kernel = new File(gui.appDataDir + "/zip/kernel/zImage");
					if (gui.debugLogging) {
						boolean status = kernel.exists();
						Log.v("FlashImageGUI",
								"Double check kernel zImage is present "
										+ gui.appDataDir + "/zip/kernel/zImage ? "
										+ status);
					}

					File ramdisk = new File(gui.appDataDir + "/boot.img-ramdisk.gz");
					if (gui.debugLogging) {
						boolean status = ramdisk.exists();
						Log.v("FlashImageGUI", "Unpackbootimg created " + gui.appDataDir
								+ "/boot.img-ramdisk.gz successfully? "
								+ status);
					}

					File cmdline = new File(gui.appDataDir + "/boot.img-cmdline");
					if (gui.debugLogging) {
						boolean status = cmdline.exists();
						Log.v("FlashImageGUI", "Unpackbootimg created " + gui.appDataDir
								+ "/boot.img-cmdline successfully? " + status);
					}

					File baseadd = new File(gui.appDataDir + "/boot.img-base");
					if (gui.debugLogging) {
						boolean status = baseadd.exists();
						Log.v("FlashImageGUI", "Unpackbootimg created " + gui.appDataDir
								+ "/boot.img-base successfully? " + status);
					}

					/*
					 * Creates newboot.img by using mkbootimg --kernel
					 * zImageAddedWithAnyKernelZip --ramdisk
					 * boot.img-ramdisk.gz --cmdline "$(cat boot.img-cmdline)"
					 * --base $(cat boot.img-base) --output newboot.img
					 * 
					 * and places this create newboot.img command within
					 * a script called createnewboot.sh
					 */

					String create_bootimage = "echo "
							+ gui.appDataDir
							+ "/optimus_mkbootimg --kernel "
							+ gui.appDataDir
							+ "/zip/kernel/zImage --ramdisk "
							+ gui.appDataDir
							+ "/boot.img-ramdisk.gz --cmdline \\\"$(cat "
							+ gui.appDataDir
							+ "/boot.img-cmdline)\\\" --base $(cat "
							+ gui.appDataDir
							+ "/boot.img-base) --output "
							+ gui.appDataDir
							+ "/newboot.img >> "
							+ gui.appDataDir
							+ "/createnewboot.sh" + "\n";

					os.write(create_bootimage.getBytes());
					if (gui.debugLogging)
						Log.v("FlashImageGUI",
								"Create new boot image script executed "
										+ create_bootimage);

					Thread.sleep(2000);

					File script = new File(gui.appDataDir + "/createnewboot.sh");
					if (gui.debugLogging) {
						boolean status = script.exists();
						Log.v("FlashImageGUI", "Echo created " + gui.appDataDir
								+ "/createnewboot.sh successfully? " + status);
					}

					String chmod = "chmod 755 " + gui.appDataDir + "/createnewboot.sh"
							+ "\n";
					os.write(chmod.getBytes());
					if (gui.debugLogging)
						Log.v("FlashImageGUI", "chmod executed: " + chmod);

					Thread.sleep(1000);

					String run_script = "sh " + gui.appDataDir + "/createnewboot.sh"
							+ "\n";
					os.write(run_script.getBytes());

					if (gui.debugLogging)
						Log.v("FlashImageGUI",
								"Execute create new boot image script: "
										+ run_script);

					Thread.sleep(4000);

					File newboot = new File(gui.appDataDir + "/newboot.img");
					if (gui.debugLogging) {
						boolean status = newboot.exists();
						Log.v("FlashImageGUI", "Createnewboot.sh created "
								+ gui.appDataDir + "/newboot.img successfully? "
								+ status);
					}

					command = "exec " + gui.appDataDir + "/" + gui.flashBinary + " " + gui.flashPartition
							+ " " + gui.appDataDir + "/newboot.img" + "\n";

				} else if (gui.zipType == 1) {

					command = "exec " + gui.appDataDir + "/" + gui.flashBinary + " " + gui.flashPartition
							+ " " + shellQuote(gui.appDataDir + "/zip/" + gui.bootImagePath) + "\n";

				}

				os.write(command.getBytes());
				if (gui.debugLogging)
					Log.v("FlashImageGUI", command);

				Thread.sleep(3000);
				os.flush();
				StringBuffer output = new StringBuffer();

				try {

					BufferedReader reader = new BufferedReader(
							new InputStreamReader(p.getInputStream()));

					String line = "";

					while ((line = reader.readLine()) != null) {

						output.append(line + "\n");

					}

				}

				catch (Exception e) {

					Log.e("FlashImageGUI", e.getMessage());

				}

				gui.flashOutput = output.toString();
				Log.v("FlashImageGUI", "Optimus Flash Output: " + gui.flashOutput);

			}

			catch (Exception ex) {
				Log.e("FlashImageGUI", "flash_image failed: ", ex);
				return "Failed";
			}

			result = gui.getString(R.string.GAESuccess);

		} else {

			Log.e("FlashImageGUI", "Please select file location to be flashed");
			return "Failed";

		}

		return result;

	}

	private static String shellQuote(String s) {
		return "'" + s.replace("'", "'\\''") + "'";
	}

	@Override
	protected final void onProgressUpdate(Object[] progress) {
		return;
	}

	@Override
	protected final void onPreExecute() {

		FlashImageGUI.createFlashDialog(gui);
		gui.progressDialog.show();
	}

}
