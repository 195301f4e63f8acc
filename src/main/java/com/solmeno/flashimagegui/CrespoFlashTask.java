/*
 * Runs a flash job off the UI thread by writing shell commands, one after another, into a single
 * su process, and reads that process's output only after the last command is sent. onPreExecute
 * builds a 0 to 100 progress dialog on the owner. runFlashScript splits that range into a system
 * phase and a kernel phase and publishes an increment before each step. onProgressUpdate adds the
 * increment and shows the command or taskMessage that the worker thread last wrote. onPostExecute
 * dismisses the dialog, clears owner.zipTask and hands the result string to
 * FlashImageGUI.showFlashResult.
 */
package com.solmeno.flashimagegui;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStreamReader;

/**
 * Flashes an image using the Crespo (Nexus S) method through a root shell.
 */

final class CrespoFlashTask extends AsyncTask<Object, Object, Object> {

	/**
	 * Keeps the activity whose dialog, flags, file lists and paths every callback reads and
	 * writes.
	 */
	CrespoFlashTask(FlashImageGUI owner) {
		super();
		this.owner = owner;
	}

	/**
	 * Runs on the worker thread, and the string it returns is the result that onPostExecute
	 * receives.
	 */
	@Override
	protected final Object doInBackground(final Object[] params) {
		return runFlashScript();
	}

	/**
	 * Dismisses the dialog first. Any exception from the dialog is swallowed, so zipTask is still
	 * cleared and the result is still shown.
	 */
	@Override
	protected final void onPostExecute(final Object result) {
		final String res = ((String) result);
		try {
		    if ((owner.extractProgressDialog != null) && owner.extractProgressDialog.isShowing()) {
		        owner.extractProgressDialog.dismiss();
                if (owner. debugEnabled)
                    Log.v("FlashImageGUI", "pDialogBar.dismiss was called");
		    }
		} catch (final Exception e) {
		}

		// Clearing zipTask tells the owner that no flash task is running.
		owner.zipTask = null;

		if (!isCancelled())
		    FlashImageGUI.showFlashResult(owner, res);
	}

	/**
	 * Each publishProgress call in this class passes a new Integer[], which varargs hands through
	 * as the Object[] itself, so the cast below succeeds.
	 */
	@Override
	protected final void onProgressUpdate(final Object[] values) {
		// Object[] is passed into this function from publishProgress()
		// and holds the Integer progress increment
		final Integer[] progress = (Integer[]) values;
		owner.extractProgressDialog.incrementProgressBy(progress[0]);
		// Progress below systemPartitionProgress is logged as a system step and progress above it
		// as a kernel step. A value exactly equal to it logs neither line.
		if (owner.debugEnabled && (owner.extractProgressDialog.getProgress() < systemPartitionProgress))
			Log.v("FlashImageGUI", "incremented by systemFileProgresIncrementSource: " + systemFileProgressIncrement);

		if (owner.debugEnabled && (owner.extractProgressDialog.getProgress() > systemPartitionProgress))
			Log.v("FlashImageGUI", "incremented by kernelFileProgressIncrement: " + kernelFileProgressIncrement);

		if (owner.debugEnabled)
			Log.v("FlashImageGUI", "Current progress bar: " + owner.extractProgressDialog.getProgress());

		// The message shows whatever command or taskMessage holds when this runs on the UI thread,
		// which can already be a later step than the one that published.
		if (owner.debugEnabled)
		    owner.extractProgressDialog.setMessage("Current task: " + command);
		else
		    owner.extractProgressDialog.setMessage("Current task: " + taskMessage);
	}

	/**
	 * Runs on the UI thread before runFlashScript, so maxProgress is already 100 when the
	 * increments are computed.
	 */
	@Override
	protected final void onPreExecute() {
		progress = 0;
		maxProgress = 100;

		FlashImageGUI.createExtractProgressDialog(owner, "Loading...", progress, maxProgress);

		owner.extractProgressDialog.show();
	}

	/**
	 * Returns the owner's success string once every command has been sent and the shell's output
	 * read, or "Failed" if an exception escapes. A shell command that fails on its own does not
	 * change the result, because the output is never checked.
	 */
	private String runFlashScript() {
		if (owner.zipMode == 0) {
			// zipMode 0 rebuilds the boot image, so the kernel phase gets the upper half of the
			// bar.
			systemPartitionProgress = 50;

			// The system phase publishes once for the remount, once per system file and once for
			// each checked wipe, which is the +3 below. With 7 files the step is 50/10 = 5, and
			// with no files it is 50/3 = 16, so the divisor is never zero. The kernel step is
			// (100-50)/7 = 7 by integer division, and this mode publishes it six times: dump,
			// unpack, script, chmod, run and flash.
			kernelStepCount = 7;

			// if there are system files, get the ratio
			systemFileProgressIncrement = systemPartitionProgress
					/ (owner.systemZipFiles.length + 3);      //+3 for the remount and the two wipes

			// remaining operations take up the rest
			kernelFileProgressIncrement = (maxProgress
					- systemPartitionProgress)
					/ kernelStepCount;

			if (owner.debugEnabled) {
				Log.v("FlashImageGUI", "systemFileProgress: " + systemPartitionProgress);
				Log.v("FlashImageGUI", "systemFileProgressIncrement: " + systemFileProgressIncrement);
				Log.v("FlashImageGUI", "kernelFileProgressIncrement: " + kernelFileProgressIncrement);

			}
		} else if (owner.zipMode == 1) {
			// zipMode 1 flashes a boot image from the zip directly, so the only kernel publish is
			// the final flash, worth 100-85 = 15. With 7 files the system step is 85/10 = 8.
			systemPartitionProgress = 85;
			// if there are system files, get the ratio
			systemFileProgressIncrement = systemPartitionProgress
					/ (owner.systemZipFiles.length + 3);
			kernelFileProgressIncrement = maxProgress
					- systemPartitionProgress;
			if (owner.debugEnabled) {
				Log.v("FlashImageGUI", "systemFileProgress: " + systemPartitionProgress);
				Log.v("FlashImageGUI", "systemFileProgressIncrement: " + systemFileProgressIncrement);
				Log.v("FlashImageGUI", "kernelFileProgressIncrement: " + kernelFileProgressIncrement);
			}

		}

		try {
			if (owner.debugEnabled) {
				Log.d("FlashImageGUI", "Entering Crespo Nexus S method.");
			}
			final String LINE_SEPARATOR = "\n";

			// Every command goes to this one su process's stdin. Nothing is read back until the
			// end, so the fixed sleeps are the only pacing, and a command that fails does not stop
			// the next one.
			Process process = Runtime.getRuntime().exec("su");
			DataOutputStream os = new DataOutputStream(process.getOutputStream());

			// The remount targets a fixed block device path. The increment is published before the
			// command is written, so the bar moves as each step starts.
			command = "mount -o remount,rw /dev/block/platform/s3c-sdhci.0/by-name/system /system" + LINE_SEPARATOR;
			taskMessage = "Mounting the system partition in read-write mode...";
			if (owner.debugEnabled) {
				Log.v("FlashImageGUI", "Remounting system: " + command);
			}

			publishProgress(new Integer[]{systemFileProgressIncrement});
			os.write(command.getBytes());
			Thread.sleep(2000);
			os.flush();

			// Each entry of systemZipFiles is a path relative to the root. The file is read from
			// owner.homeDir/zip and written to the same path under /.
			for (int k = 0; k < owner.systemZipFiles.length; k++) {


				// get parent directories of systemZipFile to see if it exists or not, if it doesn't, create a directory for it
				final File systemZipFile = new File("/" + owner.systemZipFiles[k]);

				// Missing parents are made with mkdir through the root shell, one command per
				// missing directory.
				if (!systemZipFile.getParentFile().exists()) {
					if (owner.debugEnabled) {
						Log.d("FlashImageGUI", " systemZipFile: " + systemZipFile.getParentFile().toString() + " doesn't exist");
					}

					final String[] dirToCreate = owner.systemZipFiles[k]
							.split("/");
					// For "system/app/a.apk", the first pass (l = 3) checks /system and
					// /system/app, and the test m < l-1 keeps a.apk from becoming a directory. The
					// later passes only recheck shorter prefixes of the same path.
					for (int l = dirToCreate.length; l > 0; l--) {

						String build = "";
						for (int m = 0; m < l; m++) {
							build += "/" + dirToCreate[m];
							final File buildDir = new File(build);
							if (!buildDir.exists() && (m < (l - 1))) {

								final String mkdirCommand = "mkdir " + shellQuote(buildDir.toString()) + LINE_SEPARATOR;
								os.write(mkdirCommand.getBytes());
								Log.v("FlashImageGUI", "Created Directory: " + mkdirCommand);
								Thread.sleep(2000);
								os.flush();
							}

						}
					}
				}

				// Both paths are single-quoted by shellQuote because the names come from the zip.
				// cat with a redirect copies the bytes into the system path.
				command = "cat " + shellQuote(owner.homeDir + "/zip/" + owner.systemZipFiles[k]) + " > " + shellQuote("/" + owner.systemZipFiles[k]) + LINE_SEPARATOR;

				taskMessage = "Copying " + owner.systemZipFiles[k] + " from " + owner.fileName + " to system partition...";

				if (owner.debugEnabled) {
					Log.v("FlashImageGUI", "Source system file: " + owner.homeDir + "/zip/"
							+ owner.systemZipFiles[k] + " copied to destination system file: "
							+ "/" + owner.systemZipFiles[k]);

				}

				// increment progress bar
				publishProgress(new Integer[]{systemFileProgressIncrement});

				os.write(command.getBytes());
				Thread.sleep(2000);
				os.flush();
			}

			// Each wipe runs only when its checkbox on FlashImageGUI is checked, and each counts
			// as one system step. Here the flush comes before the sleep.
			if (FlashImageGUI.cacheCheckBox.isChecked()) {
				command = "rm -r /cache/" + LINE_SEPARATOR;

				taskMessage = "Wiping cache partition...";

				if (owner.debugEnabled) {
					Log.v("FlashImageGUI", "Cleared Cache: " + command);

				}


				publishProgress(new Integer[]{systemFileProgressIncrement});

				os.write(command.getBytes());

				os.flush();

				Thread.sleep(500);

			}

			if (FlashImageGUI.dalvikCheckBox.isChecked()) {
				command = "rm -r /data/dalvik-cache/" + LINE_SEPARATOR;

				taskMessage = "Wiping dalvik-cache directory...";
				if (owner.debugEnabled) {
					Log.v("FlashImageGUI", "Cleared Dalvik: " + command);

				}


				publishProgress(new Integer[]{systemFileProgressIncrement});
				os.write(command.getBytes());

				os.flush();

				Thread.sleep(500);
			}

			// zipMode 0 keeps the device's own boot image around the new kernel. The boot
			// partition is dumped to homeDir/boot.img and unpacked into homeDir, which yields the
			// boot.img-ramdisk.gz, -cmdline, -base and -pagesize files checked in the debug log.
			if (owner.zipMode == 0) {
				command = owner.homeDir + "/evo_dump_image boot " + owner.homeDir + "/boot.img" + LINE_SEPARATOR;

				taskMessage = "Dumping kernel partition image...";
				if (owner.debugEnabled) {
					Log.v("FlashImageGUI", "Dump Image executed: " + command);

				}

				publishProgress(new Integer[]{kernelFileProgressIncrement});

				os.write(command.getBytes());
				Thread.sleep(3500);
				os.flush();
				if (owner.debugEnabled) {
					File f = new File(owner.homeDir + "/boot.img");
					Log.v("FlashImageGUI", "Did Dump image created " + owner.homeDir + "/boot.img successfully? " + f.exists());

				}

				command = owner.homeDir + "/evo_unpackbootimg -i " + owner.homeDir + "/boot.img" + " -o " + owner.homeDir + "/" + LINE_SEPARATOR;
				taskMessage = "Unpacking the dumped kernel partition image...";
				if (owner.debugEnabled) {
					Log.v("FlashImageGUI", "Unpackbootimg executed: " + command);

				}

				publishProgress(new Integer[]{kernelFileProgressIncrement});
				os.write(command.getBytes());
				Thread.sleep(4000);
				os.flush();
				if (owner.debugEnabled) {
					File f = new File(owner.homeDir + "/zip/kernel/zImage");
					Log.v("FlashImageGUI", "Double check kernel zImage is present " + owner.homeDir + "/zip/kernel/zImage ? " + f.exists());
					f = new File(owner.homeDir + "/boot.img-ramdisk.gz");
					Log.v("FlashImageGUI", "Unpackbootimg created " + owner.homeDir + "/boot.img-ramdisk.gz successfully? " + f.exists());
					f = new File(owner.homeDir + "/boot.img-cmdline");
					Log.v("FlashImageGUI", "Unpackbootimg created " + owner.homeDir + "/boot.img-cmdline successfully? " + f.exists());
					f = new File(owner.homeDir + "/boot.img-base");
					Log.v("FlashImageGUI", "Unpackbootimg created " + owner.homeDir + "/boot.img-base successfully? " + f.exists());
					f = new File(owner.homeDir + "/boot.img-pagesize");
					Log.v("FlashImageGUI", "Unpackbootimg created " + owner.homeDir + "/boot.img-pagesize successfully? " + f.exists());
				}

				// Writes the mkbootimg call into createnewboot.sh instead of running it. The $(cat
				// ...) parts expand while echo runs, so the script holds the literal values. The
				// escaped quotes reach the script as plain quotes, which keeps the cmdline one
				// argument. printf "%d" 0x... turns the pagesize text, read as hex, into decimal,
				// while the base is passed as read.
				command = "echo " + owner.homeDir + "/evo_mkbootimg" + " --kernel " + owner.homeDir + "/zip/kernel/zImage "
						+ "--ramdisk " + owner.homeDir + "/boot.img-ramdisk.gz" +
						" --cmdline \\\"$(cat " + owner.homeDir + "/boot.img-cmdline)\\\"" + " --base $(cat " +
						owner.homeDir + "/boot.img-base) " + "--pagesize $(printf \"%d\" 0x$(cat " + owner.homeDir +
						"/boot.img-pagesize))"
						+ " --output " + owner.homeDir + "/newboot.img" + " > " + owner.homeDir + "/createnewboot.sh" + LINE_SEPARATOR;

				taskMessage = "Creating new boot image script...";
				if (owner.debugEnabled) {
					Log.v("FlashImageGUI", "Create new boot image script executed " + command);

				}

				publishProgress(new Integer[]{kernelFileProgressIncrement});

				os.write(command.getBytes());
				Thread.sleep(2000);

				// The script is made executable and then run with sh, which writes
				// homeDir/newboot.img for the flash step below.
				command = "chmod 755 " + owner.homeDir + "/createnewboot.sh" + LINE_SEPARATOR;
				taskMessage = "Setting new boot image creation script permissions to executable...";
				if (owner.debugEnabled) {
					Log.v("FlashImageGUI", "chmod executed: " + command);

				}
				publishProgress(new Integer[]{kernelFileProgressIncrement});
				os.write(command.getBytes());
				Thread.sleep(1000);

				command = "sh " + owner.homeDir + "/createnewboot.sh" + LINE_SEPARATOR;

				taskMessage = "Executing new boot image creation script...";

				if (owner.debugEnabled) {
					Log.v("FlashImageGUI", "Execute create new boot image script: " + command);

				}

				publishProgress(new Integer[]{kernelFileProgressIncrement});

				os.write(command.getBytes());

				Thread.sleep(4000);
				if (owner.debugEnabled) {
					final File f = new File(owner.homeDir + "/newboot.img");
					Log.v("FlashImageGUI", "Createnewboot.sh created " + owner.homeDir + "/newboot.img successfully? " + f.exists());
				}

				// exec replaces the shell with the owner's flash tool, which writes newboot.img to
				// owner.flashTarget. When the tool exits, the process's output closes and the read
				// loop below can end.
				command = "exec " + owner.homeDir + "/"
						+ owner.flashImageName + " "
						+ owner.flashTarget + " " + owner.homeDir + "/newboot.img" + LINE_SEPARATOR;

				taskMessage = "Executing flash_image for the new boot.img to "
						+ owner.flashTarget + " partition...";

			} else if (owner.zipMode == 1) {
				// The boot image path from the zip is quoted, and the file under homeDir/zip is
				// flashed as it is.
				command = "exec " + owner.homeDir + "/"
						+ owner.flashImageName + " "
						+ owner.flashTarget + " "
						+ shellQuote(owner.homeDir + "/zip/" + owner.bootImagePath) + LINE_SEPARATOR;

				taskMessage = "Executing flash_image for " + owner.bootImagePath + " ...";


			}

			if (owner.debugEnabled) {
				Log.v("FlashImageGUI", command);

			}
			// This last publish is the final kernel step in both modes and the only kernel step in
			// zipMode 1.
			publishProgress(new Integer[]{kernelFileProgressIncrement});
			os.write(command.getBytes());
			Thread.sleep(3000);
			os.flush();

			// Only stdout is read, after all commands are sent. A read error is logged and the
			// text read so far is kept.
			final StringBuffer output = new StringBuffer();

			try {
				final BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
				String line = "";
				while ((line = reader.readLine()) != null) {
					output.append(line + "\n");
				}
			} catch (final Exception e) {
				Log.e("FlashImageGUI", e.getMessage());
			}
			// extraResultInfo is set before the method returns, so it is in place when
			// onPostExecute shows the result.
			owner.extraResultInfo = output.toString();
			Log.v("FlashImageGUI", "Crespo Flash Output: " + owner.extraResultInfo);

		} catch (final Exception e) {
			// Any exception from starting su, writing or sleeping ends the run here, and the
			// commands not yet sent are never written.
			Log.e("FlashImageGUI", "flash_image failed: ", e);

			return "Failed";

		}
		return owner.getString(R.string.GAESuccess);
	}

	/**
	 * Wraps the value in single quotes and writes each embedded ' as '\'' so the whole value stays
	 * one shell word. For example, a'b becomes 'a'\''b'.
	 */
	private static String shellQuote(final String value) {
		return "'" + value.replace("'", "'\\''") + "'";
	}

	private final FlashImageGUI owner;
	/**
	 * progress and maxProgress are set in onPreExecute. The other values are set in runFlashScript
	 * and also read by onProgressUpdate for its log lines.
	 */
	int progress, maxProgress, systemPartitionProgress, systemFileProgressIncrement, kernelFileProgressIncrement, kernelStepCount;
	/**
	 * Each step sets both strings before it publishes, so the dialog names the step being sent.
	 */
	String command = "", taskMessage = "";
}
