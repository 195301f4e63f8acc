/*
 * Flashes the chosen image from a background thread by driving one root shell. It remounts /system
 * read-write, copies the extracted modules into place and optionally clears the cache folders.
 * With zipMode 0 it rebuilds a boot image around the new kernel; with zipMode 1 it uses the zip's
 * own boot image. It then runs the flash tool. Commands are written to the shell's stdin with
 * fixed sleeps between them, and nothing waits on a command's completion. onPreExecute shows the
 * progress dialog, and doInBackground returns a result string. onPostExecute dismisses the dialog,
 * clears zipTask and shows the result unless the task was cancelled.
 */
package com.solmeno.flashimagegui;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStreamReader;

final class OptimusFlashTask extends AsyncTask {

	final FlashImageGUI gui;

	OptimusFlashTask(FlashImageGUI gui) {
		super();
		this.gui = gui;

	}

	@Override
	protected final Object doInBackground(Object[] params) {

		// The result is either the GAESuccess string or "Failed"; onPostExecute casts it back to
		// String.
		return flashImage();

	}

	@Override
	protected final void onPostExecute(Object result) {

		String resultText = (String) result;

		// Any exception from dismissing is swallowed, so the task reference is still cleared and
		// the result still shown.
		try {
			if (gui.flashProgressDialog != null && gui.flashProgressDialog.isShowing()) {
				gui.flashProgressDialog.dismiss();
			}

		} catch (Exception e) {

		}
		// A null zipTask marks that no task is running; AppTestBase.waitForTask treats null as
		// finished.
		gui.zipTask = null;

		if (!isCancelled()) {

			FlashImageGUI.showFlashResult(gui, resultText);

		}

	}

	/**
	 * Returns "Failed" when flashTarget or filePath is null, or when any exception escapes the
	 * shell steps. Otherwise it returns the success string. The shell's own output is stored in
	 * extraResultInfo, not inspected.
	 */
	private String flashImage() {
		String result = "";
		if (gui.flashTarget != null && gui.filePath != null) {

			try {

				// One su process serves every later step; each command is a newline-terminated
				// line written to its stdin.
				Process process = Runtime.getRuntime().exec("su");
				String mount_cmd;

				DataOutputStream os = new DataOutputStream(process.getOutputStream());

				// The block device to remount depends on which of three knownInitRcFiles entries
				// matches the codename, ignoring case. Any other codename falls back to mtdblock5.
				if (gui.knownInitRcFiles[7].equalsIgnoreCase(gui.deviceCodename)) {

					mount_cmd = "mount -o remount,rw /dev/block/mtdblock1 /system"
							+ "\n";

				} else {
					if (gui.knownInitRcFiles[18].equalsIgnoreCase(gui.deviceCodename)) {

						mount_cmd = "mount -o remount,rw /dev/block/mtdblock4 /system"
								+ "\n";

					} else {

						if (gui.knownInitRcFiles[23].equalsIgnoreCase(gui.deviceCodename)) {

							mount_cmd = "mount -o remount,rw /dev/block/mtdblock6 /system"
									+ "\n";

						} else {

							mount_cmd = "mount -o remount,rw /dev/block/mtdblock5 /system"
									+ "\n";

						}

					}

				}

				if (gui.debugEnabled)
					Log.v("FlashImageGUI", "Remount system executed: "
							+ mount_cmd);

				os.write(mount_cmd.getBytes());
				// These fixed pauses pace the shell; no step here checks that the previous command
				// finished.
				Thread.sleep(2000);
				os.flush();

				// Module paths are relative. For example, system/lib/modules/prima_wlan.ko is
				// copied from homeDir/zip/system/lib/modules/prima_wlan.ko to
				// /system/lib/modules/prima_wlan.ko. Both paths are single-quoted, so names with
				// spaces stay one argument. An empty modulesArray copies nothing.
				for (int i = 0; i < gui.modulesArray.length; i++) {
					// Copy each extracted module to its destination path
					String copy = "cat " + shellQuote(gui.homeDir + "/zip/" + gui.modulesArray[i])
							+ " > " + shellQuote("/" + gui.modulesArray[i]) + "\n";

					os.write(copy.getBytes());

					if (gui.debugEnabled)
						Log.v("FlashImageGUI", "Source module: " + gui.homeDir
								+ "/zip/" + gui.modulesArray[i]
								+ " copied to destination module: /"
								+ gui.modulesArray[i] + "");

					Thread.sleep(2000);
					os.flush();

				}

				// The checkboxes are static fields of FlashImageGUI, read here from the background
				// thread.
				if (FlashImageGUI.cacheCheckBox.isChecked()) {

					String clear_cache = "rm -r /cache/" + "\n";

					os.write(clear_cache.getBytes());
					os.flush();

					if (gui.debugEnabled)
						Log.v("FlashImageGUI",
								"Cleared Cache: " + clear_cache + "");

				}

				if (FlashImageGUI.dalvikCheckBox.isChecked()) {
					String clear_dalvikcache = "rm -r /data/dalvik-cache/"
							+ "\n";
					os.write(clear_dalvikcache.getBytes());
					os.flush();

					if (gui.debugEnabled)
						Log.v("FlashImageGUI", "Cleared Dalvik: "
								+ clear_dalvikcache + "");
				}

				String command = "";

				// zipMode picks where the boot image comes from. For any value other than 0 or 1,
				// command stays empty and no flash command is sent.
				if (gui.zipMode == 0) {
					// AnyKernel zip: dump the current boot image, unpack it
					// and rebuild it around the new kernel
					String dump_image = gui.homeDir + "/optimus_dump_image boot "
							+ gui.homeDir + "/boot.img" + "\n";
					os.write(dump_image.getBytes());

					if (gui.debugEnabled)
						Log.v("FlashImageGUI", "Dump Image executed: "
								+ dump_image);

					Thread.sleep(4000);
					os.flush();

					// This and the following File checks only feed debug logs; a missing output
					// never stops the sequence.
					File dumpimg = new File(gui.homeDir + "/boot.img");
					if (gui.debugEnabled) {
						boolean status = dumpimg.exists();
						Log.v("FlashImageGUI",
								"Did Dump image created " + gui.homeDir
										+ "/boot.img successfully? " + status);
					}

					/*
					 * Unpacks the dumped boot.img into its kernel, ramdisk,
					 * cmdline and base files
					 */
					String run_unpack = gui.homeDir + "/optimus_unpackbootimg "
							+ gui.homeDir + "/boot.img " + gui.homeDir + "/\n";
					os.write(run_unpack.getBytes());
					if (gui.debugEnabled)
						Log.v("FlashImageGUI", "Unpackbootimg executed: "
								+ run_unpack);

					Thread.sleep(4000);
					os.flush();

					File kernel = new File(gui.homeDir + "/zip/kernel/zImage");
					if (gui.debugEnabled) {
						boolean status = kernel.exists();
						Log.v("FlashImageGUI",
								"Double check kernel zImage is present "
										+ gui.homeDir + "/zip/kernel/zImage ? "
										+ status);
					}

					File ramdisk = new File(gui.homeDir + "/boot.img-ramdisk.gz");
					if (gui.debugEnabled) {
						boolean status = ramdisk.exists();
						Log.v("FlashImageGUI", "Unpackbootimg created " + gui.homeDir
								+ "/boot.img-ramdisk.gz successfully? "
								+ status);
					}

					File cmdline = new File(gui.homeDir + "/boot.img-cmdline");
					if (gui.debugEnabled) {
						boolean status = cmdline.exists();
						Log.v("FlashImageGUI", "Unpackbootimg created " + gui.homeDir
								+ "/boot.img-cmdline successfully? " + status);
					}

					File baseadd = new File(gui.homeDir + "/boot.img-base");
					if (gui.debugEnabled) {
						boolean status = baseadd.exists();
						Log.v("FlashImageGUI", "Unpackbootimg created " + gui.homeDir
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
							+ gui.homeDir
							+ "/optimus_mkbootimg --kernel "
							+ gui.homeDir
							+ "/zip/kernel/zImage --ramdisk "
							+ gui.homeDir
							+ "/boot.img-ramdisk.gz --cmdline \\\"$(cat "
							+ gui.homeDir
							+ "/boot.img-cmdline)\\\" --base $(cat "
							+ gui.homeDir
							+ "/boot.img-base) --output "
							+ gui.homeDir
							+ "/newboot.img >> "
							+ gui.homeDir
							+ "/createnewboot.sh" + "\n";

					// The echoed line is appended to createnewboot.sh rather than run directly.
					// The shell expands both $(cat ...) substitutions at echo time, and the \"
					// escapes put literal quotes round the cmdline text. When the script later
					// runs, mkbootimg therefore gets the whole cmdline as one argument.
					os.write(create_bootimage.getBytes());
					if (gui.debugEnabled)
						Log.v("FlashImageGUI",
								"Create new boot image script executed "
										+ create_bootimage);

					Thread.sleep(2000);

					File script = new File(gui.homeDir + "/createnewboot.sh");
					if (gui.debugEnabled) {
						boolean status = script.exists();
						Log.v("FlashImageGUI", "Echo created " + gui.homeDir
								+ "/createnewboot.sh successfully? " + status);
					}

					String chmod = "chmod 755 " + gui.homeDir + "/createnewboot.sh"
							+ "\n";
					os.write(chmod.getBytes());
					if (gui.debugEnabled)
						Log.v("FlashImageGUI", "chmod executed: " + chmod);

					Thread.sleep(1000);

					String run_script = "sh " + gui.homeDir + "/createnewboot.sh"
							+ "\n";
					os.write(run_script.getBytes());

					if (gui.debugEnabled)
						Log.v("FlashImageGUI",
								"Execute create new boot image script: "
										+ run_script);

					Thread.sleep(4000);

					File newboot = new File(gui.homeDir + "/newboot.img");
					if (gui.debugEnabled) {
						boolean status = newboot.exists();
						Log.v("FlashImageGUI", "Createnewboot.sh created "
								+ gui.homeDir + "/newboot.img successfully? "
								+ status);
					}

					// exec replaces the root shell with the flash tool, so this is the last
					// command the shell runs. When the tool exits, the stdout read below reaches
					// its end.
					command = "exec " + gui.homeDir + "/" + gui.flashImageName + " " + gui.flashTarget
							+ " " + gui.homeDir + "/newboot.img" + "\n";

				} else if (gui.zipMode == 1) {

					// bootImagePath is relative to homeDir/zip and is quoted like the module
					// paths.
					command = "exec " + gui.homeDir + "/" + gui.flashImageName + " " + gui.flashTarget
							+ " " + shellQuote(gui.homeDir + "/zip/" + gui.bootImagePath) + "\n";

				}

				os.write(command.getBytes());
				if (gui.debugEnabled)
					Log.v("FlashImageGUI", command);

				Thread.sleep(3000);
				os.flush();
				StringBuffer output = new StringBuffer();

				try {

					BufferedReader reader = new BufferedReader(
							new InputStreamReader(process.getInputStream()));

					String line = "";

					// readLine blocks until the shell's stdout closes, which happens once the
					// exec'd tool exits; stderr is never read.
					while ((line = reader.readLine()) != null) {

						output.append(line + "\n");

					}

				}

				catch (Exception e) {

					Log.e("FlashImageGUI", e.getMessage());

				}

				// The output is kept even when the read above failed part way, so whatever was
				// collected is still stored.
				gui.extraResultInfo = output.toString();
				Log.v("FlashImageGUI", "Optimus Flash Output: " + gui.extraResultInfo);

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

	/**
	 * Wraps the text in single quotes and turns each ' into '\'' (close, escaped quote, reopen),
	 * so sh sees one literal word. For example, it's becomes 'it'\''s'.
	 */
	private static String shellQuote(String s) {
		return "'" + s.replace("'", "'\\''") + "'";
	}

	@Override
	protected final void onProgressUpdate(Object[] progress) {
		return;
	}

	@Override
	protected final void onPreExecute() {

		// createFlashProgressDialog fills gui.flashProgressDialog, which must exist before show is
		// called.
		FlashImageGUI.createFlashProgressDialog(gui);
		gui.flashProgressDialog.show();
	}

}
