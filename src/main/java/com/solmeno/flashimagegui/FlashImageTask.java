package com.solmeno.flashimagegui;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;

/**
 * Runs one flash on a background thread: the command is picked from gui fields, written to a root
 * shell, and the shell's output is kept in gui.extraResultInfo.
 */
final class FlashImageTask extends AsyncTask
{
	final FlashImageGUI gui;

	FlashImageTask(FlashImageGUI gui)
	{
		super();
		this.gui = gui;
	}

	@Override
	protected final Object doInBackground(Object[] arrayOfObject)
	{
		// Runs off the UI thread. The result is always a String, either "Failed" or the success
		// text.
		return flashImage();
	}

	@Override
	protected final void onPostExecute(Object paramObject)
	{
		// This cast holds because flashImage only ever returns a String.
		String str = (String) paramObject;

		// A failure while dismissing is ignored so that zipTask is still cleared and the
		// result is still reported.
		try
		{
			if ((this.gui.flashProgressDialog != null) && (this.gui.flashProgressDialog.isShowing()))
				this.gui.flashProgressDialog.dismiss();
		}
		catch (Exception localException)
		{
		}

		// Cleared whether or not the task was cancelled, so gui never keeps a finished task.
		this.gui.zipTask = null;

		// A cancelled task clears its state but does not show a result.
		if (!isCancelled())
			FlashImageGUI.showFlashResult(this.gui, str);
	}

	@Override
	protected final void onPreExecute()
	{
		// Runs on the UI thread before doInBackground, so the state is reset before the dialog
		// appears.
		FlashImageGUI.createFlashProgressDialog(this.gui);
		this.gui.flashProgressDialog.show();
	}

	/**
	 * Returns "Failed" when flashTarget or filePath is null, or when any step throws. Otherwise
	 * it returns the success text whatever the command's exit status was; the output is only
	 * stored, not checked.
	 */
	private String flashImage()
	{
		if (this.gui.debugEnabled)
			Log.d("FlashImageGUI", "Entering main FlashImage method.");

		String str1 = null;

		// make sure there's a file to flash
		if ((this.gui.flashTarget != null) && (this.gui.filePath != null))
			try
			{
				// A single su shell runs every command. Each one is written to its stdin and must
				// end with a newline to run.
				Process localProcess = Runtime.getRuntime().exec("su");
				DataOutputStream localDataOutputStream = new DataOutputStream(localProcess.getOutputStream());

				// handle cache
				if (FlashImageGUI.cacheCheckBox.isChecked())
				{
					// The cache clears must be written before the flash line. That line uses exec,
					// which replaces the shell, so any command after it would never run.
					String str2 = "rm -r /cache/\n";
					localDataOutputStream.write(str2.getBytes());
					localDataOutputStream.flush();
					Log.v("FlashImageGUI", "Cleared Cache: " + str2);
				}

				// Handle dalvik-cache
				if (FlashImageGUI.dalvikCheckBox.isChecked())
				{
					String str3 = "rm -r /data/dalvik-cache/\n";
					localDataOutputStream.write(str3.getBytes());
					localDataOutputStream.flush();
					Log.v("FlashImageGUI", "Cleared Dalvik: " + str3);
				}

				// use parameters for device
				if (this.gui.debugEnabled)
					Log.d("FlashImageGUI", "flashDevice: " + this.gui.flashDevice);

				// Epic
				if (this.gui.flashDevice == 4)
					str1 = "exec " + this.gui.homeDir + "/" + this.gui.flashImageName + " " + shellQuote(this.gui.filePath) + " " + shellQuote(this.gui.flashTarget) + "\n";
				// extracted zip
				else if (this.gui.zipMode == 2)
				{
					// for zip
					if (this.gui.debugEnabled)
						Log.d("FlashImageGUI", "Flashing extracted zip file " + this.gui.recoveryImagePath);

					// Galaxy Nexus
					if (this.gui.flashDevice == 10)
						str1 = "exec /system/bin/cat " + shellQuote(this.gui.homeDir + "/zip/" + this.gui.recoveryImagePath) + " > /dev/block/platform/omap/omap_hsmmc.0/by-name/recovery\n";
					// Nexus 7
					else if (this.gui.flashDevice == 12)
						str1 = "exec /system/bin/cat " + shellQuote(this.gui.homeDir + "/zip/" + this.gui.recoveryImagePath) + " > /dev/block/platform/sdhci-tegra.3/by-name/SOS\n";
					// devices with msm_sdcc.1 partitions
					else if ((this.gui.flashDevice == 16) || (this.gui.flashDevice == 25) || (this.gui.flashDevice == 19) || (this.gui.flashDevice == 24) || (this.gui.flashDevice == 26) || (this.gui.flashDevice == 27) || (this.gui.flashDevice == 28) || (this.gui.flashDevice == 29))
						str1 = "exec /system/bin/cat " + shellQuote(this.gui.homeDir + "/zip/" + this.gui.recoveryImagePath) + " > /dev/block/platform/msm_sdcc.1/by-name/recovery\n";
					// Nexus 10
					else if (this.gui.flashDevice == 17)
						str1 = "exec /system/bin/cat " + shellQuote(this.gui.homeDir + "/zip/" + this.gui.recoveryImagePath) + " > /dev/block/platform/dw_mmc.0/by-name/recovery\n";
					// other devices use the bundled flash binary
					else
						str1 = "exec " + this.gui.homeDir + "/" + this.gui.flashImageName + " " + shellQuote(this.gui.flashTarget) + " " + shellQuote(this.gui.homeDir + "/zip/" + this.gui.recoveryImagePath) + "\n";
				}
				// Galaxy Nexus
				else if ((this.gui.flashDevice == 10) && (!this.gui.zipSelectedFlag))
					str1 = "exec /system/bin/cat " + shellQuote(this.gui.filePath) + " > /dev/block/platform/omap/omap_hsmmc.0/by-name/recovery\n";
				else if ((this.gui.flashDevice == 10) && (this.gui.zipSelectedFlag))
					str1 = "exec /system/bin/cat " + shellQuote(this.gui.filePath) + " > /dev/block/platform/omap/omap_hsmmc.0/by-name/boot\n";
				// Nexus 7
				else if ((this.gui.flashDevice == 12) && (!this.gui.zipSelectedFlag))
					str1 = "exec /system/bin/cat " + shellQuote(this.gui.filePath) + " > /dev/block/platform/sdhci-tegra.3/by-name/SOS\n";
				else if ((this.gui.flashDevice == 12) && (this.gui.zipSelectedFlag))
					str1 = "exec /system/bin/cat " + shellQuote(this.gui.filePath) + " > /dev/block/platform/sdhci-tegra.3/by-name/LNX\n";
				// devices with msm_sdcc.1 partitions
				else if (((this.gui.flashDevice == 16) && (!this.gui.zipSelectedFlag)) || ((this.gui.flashDevice == 25) && (!this.gui.zipSelectedFlag)) || ((this.gui.flashDevice == 19) && (!this.gui.zipSelectedFlag)) || ((this.gui.flashDevice == 24) && (!this.gui.zipSelectedFlag)) || ((this.gui.flashDevice == 26) && (!this.gui.zipSelectedFlag)) || ((this.gui.flashDevice == 27) && (!this.gui.zipSelectedFlag)) || ((this.gui.flashDevice == 28) && (!this.gui.zipSelectedFlag)) || ((this.gui.flashDevice == 29) && (!this.gui.zipSelectedFlag)))
					str1 = "exec /system/bin/cat " + shellQuote(this.gui.filePath) + " > /dev/block/platform/msm_sdcc.1/by-name/recovery\n";
				else if (((this.gui.flashDevice == 16) && (this.gui.zipSelectedFlag)) || ((this.gui.flashDevice == 25) && (this.gui.zipSelectedFlag)) || ((this.gui.flashDevice == 19) && (this.gui.zipSelectedFlag)) || ((this.gui.flashDevice == 24) && (this.gui.zipSelectedFlag)) || ((this.gui.flashDevice == 26) && (this.gui.zipSelectedFlag)) || ((this.gui.flashDevice == 27) && (this.gui.zipSelectedFlag)) || ((this.gui.flashDevice == 28) && (this.gui.zipSelectedFlag)) || ((this.gui.flashDevice == 29) && (this.gui.zipSelectedFlag)))
					str1 = "exec /system/bin/cat " + shellQuote(this.gui.filePath) + " > /dev/block/platform/msm_sdcc.1/by-name/boot\n";
				// Nexus 10
				else if ((this.gui.flashDevice == 17) && (!this.gui.zipSelectedFlag))
					str1 = "exec /system/bin/cat " + shellQuote(this.gui.filePath) + " > /dev/block/platform/dw_mmc.0/by-name/recovery\n";
				else if ((this.gui.flashDevice == 17) && (this.gui.zipSelectedFlag))
					str1 = "exec /system/bin/cat " + shellQuote(this.gui.filePath) + " > /dev/block/platform/dw_mmc.0/by-name/boot\n";
				// other devices use the bundled flash binary
				else
					str1 = "exec " + this.gui.homeDir + "/" + this.gui.flashImageName + " " + shellQuote(this.gui.flashTarget) + " " + shellQuote(this.gui.filePath) + "\n";

				// str1 is always set by the chain above. flashDevice 4 is tested before
				// zipMode, so it ignores zip mode. Zip mode (zipMode 2) always targets
				// recovery, and zipSelectedFlag is read only for plain images.
				localDataOutputStream.write(str1.getBytes());
				Thread.sleep(3000L);
				Log.v("FlashImageGUI", str1);
				localDataOutputStream.flush();

				StringBuffer localStringBuffer = new StringBuffer();
				
				// collect the shell output
				try
				{
					BufferedReader localBufferedReader = new BufferedReader(new InputStreamReader(localProcess.getInputStream()));
					String str4;
					// Reads stdout until end of stream. Because of exec, the stream closes when
					// the flash command exits. Without exec the shell would keep waiting on stdin
					// and this loop would not end. stderr is not read.
					while ((str4 = localBufferedReader.readLine()) != null)
						localStringBuffer.append(str4 + "\n");
				}
				catch (Exception localException2)
				{
					// A read error keeps whatever output was collected before it.
					Log.e("FlashImageGUI", localException2.getMessage());
				}
				this.gui.extraResultInfo = localStringBuffer.toString();
			}
			catch (Exception localException1)
			{
				Log.e("FlashImageGUI", "flash_image failed: ", localException1);
				// Any exception ends the flash with "Failed", and extraResultInfo is left unchanged.
				return "Failed";
			}
		else
		{
			Log.e("FlashImageGUI", "Please select file location to be flashed");
			return "Failed";
		}
		
		return gui.getString(R.string.GAESuccess);
	}

	/**
	 * Wraps the value in single quotes and turns each quote into '\'' so the shell sees the text
	 * literally. For example, a'b becomes 'a'\''b'.
	 */
	private static String shellQuote(String value)
	{
		return "'" + value.replace("'", "'\\''") + "'";
	}
}
