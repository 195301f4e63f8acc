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
	protected final Object doInBackground(Object[] params)
	{
		// Runs off the UI thread. The result is always a String, either "Failed" or the success
		// text.
		return flashImage();
	}

	@Override
	protected final void onPostExecute(Object result)
	{
		// This cast holds because flashImage only ever returns a String.
		String resultText = (String) result;

		// A failure while dismissing is ignored so that zipTask is still cleared and the
		// result is still reported.
		try
		{
			if ((this.gui.flashProgressDialog != null) && (this.gui.flashProgressDialog.isShowing()))
				this.gui.flashProgressDialog.dismiss();
		}
		catch (Exception e)
		{
		}

		// Cleared whether or not the task was cancelled, so gui never keeps a finished task.
		this.gui.zipTask = null;

		// A cancelled task clears its state but does not show a result.
		if (!isCancelled())
			FlashImageGUI.showFlashResult(this.gui, resultText);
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

		String flashCommand = null;

		// make sure there's a file to flash
		if ((this.gui.flashTarget != null) && (this.gui.filePath != null))
			try
			{
				// A single su shell runs every command. Each one is written to its stdin and must
				// end with a newline to run.
				Process process = Runtime.getRuntime().exec("su");
				DataOutputStream os = new DataOutputStream(process.getOutputStream());

				// handle cache
				if (FlashImageGUI.cacheCheckBox.isChecked())
				{
					// The cache clears must be written before the flash line. That line uses exec,
					// which replaces the shell, so any command after it would never run.
					String clearCacheCommand = "rm -r /cache/\n";
					os.write(clearCacheCommand.getBytes());
					os.flush();
					Log.v("FlashImageGUI", "Cleared Cache: " + clearCacheCommand);
				}

				// Handle dalvik-cache
				if (FlashImageGUI.dalvikCheckBox.isChecked())
				{
					String clearDalvikCommand = "rm -r /data/dalvik-cache/\n";
					os.write(clearDalvikCommand.getBytes());
					os.flush();
					Log.v("FlashImageGUI", "Cleared Dalvik: " + clearDalvikCommand);
				}

				// use parameters for device
				if (this.gui.debugEnabled)
					Log.d("FlashImageGUI", "flashDevice: " + this.gui.flashDevice);

				// Epic
				if (this.gui.flashDevice == 4)
					flashCommand = "exec " + this.gui.homeDir + "/" + this.gui.flashImageName + " " + shellQuote(this.gui.filePath) + " " + shellQuote(this.gui.flashTarget) + "\n";
				// extracted zip
				else if (this.gui.zipMode == 2)
				{
					// for zip
					if (this.gui.debugEnabled)
						Log.d("FlashImageGUI", "Flashing extracted zip file " + this.gui.recoveryImagePath);

					// Galaxy Nexus
					if (this.gui.flashDevice == 10)
						flashCommand = "exec /system/bin/cat " + shellQuote(this.gui.homeDir + "/zip/" + this.gui.recoveryImagePath) + " > /dev/block/platform/omap/omap_hsmmc.0/by-name/recovery\n";
					// Nexus 7
					else if (this.gui.flashDevice == 12)
						flashCommand = "exec /system/bin/cat " + shellQuote(this.gui.homeDir + "/zip/" + this.gui.recoveryImagePath) + " > /dev/block/platform/sdhci-tegra.3/by-name/SOS\n";
					// devices with msm_sdcc.1 partitions
					else if ((this.gui.flashDevice == 16) || (this.gui.flashDevice == 25) || (this.gui.flashDevice == 19) || (this.gui.flashDevice == 24) || (this.gui.flashDevice == 26) || (this.gui.flashDevice == 27) || (this.gui.flashDevice == 28) || (this.gui.flashDevice == 29))
						flashCommand = "exec /system/bin/cat " + shellQuote(this.gui.homeDir + "/zip/" + this.gui.recoveryImagePath) + " > /dev/block/platform/msm_sdcc.1/by-name/recovery\n";
					// Nexus 10
					else if (this.gui.flashDevice == 17)
						flashCommand = "exec /system/bin/cat " + shellQuote(this.gui.homeDir + "/zip/" + this.gui.recoveryImagePath) + " > /dev/block/platform/dw_mmc.0/by-name/recovery\n";
					// other devices use the bundled flash binary
					else
						flashCommand = "exec " + this.gui.homeDir + "/" + this.gui.flashImageName + " " + shellQuote(this.gui.flashTarget) + " " + shellQuote(this.gui.homeDir + "/zip/" + this.gui.recoveryImagePath) + "\n";
				}
				// Galaxy Nexus
				else if ((this.gui.flashDevice == 10) && (!this.gui.zipSelectedFlag))
					flashCommand = "exec /system/bin/cat " + shellQuote(this.gui.filePath) + " > /dev/block/platform/omap/omap_hsmmc.0/by-name/recovery\n";
				else if ((this.gui.flashDevice == 10) && (this.gui.zipSelectedFlag))
					flashCommand = "exec /system/bin/cat " + shellQuote(this.gui.filePath) + " > /dev/block/platform/omap/omap_hsmmc.0/by-name/boot\n";
				// Nexus 7
				else if ((this.gui.flashDevice == 12) && (!this.gui.zipSelectedFlag))
					flashCommand = "exec /system/bin/cat " + shellQuote(this.gui.filePath) + " > /dev/block/platform/sdhci-tegra.3/by-name/SOS\n";
				else if ((this.gui.flashDevice == 12) && (this.gui.zipSelectedFlag))
					flashCommand = "exec /system/bin/cat " + shellQuote(this.gui.filePath) + " > /dev/block/platform/sdhci-tegra.3/by-name/LNX\n";
				// devices with msm_sdcc.1 partitions
				else if (((this.gui.flashDevice == 16) && (!this.gui.zipSelectedFlag)) || ((this.gui.flashDevice == 25) && (!this.gui.zipSelectedFlag)) || ((this.gui.flashDevice == 19) && (!this.gui.zipSelectedFlag)) || ((this.gui.flashDevice == 24) && (!this.gui.zipSelectedFlag)) || ((this.gui.flashDevice == 26) && (!this.gui.zipSelectedFlag)) || ((this.gui.flashDevice == 27) && (!this.gui.zipSelectedFlag)) || ((this.gui.flashDevice == 28) && (!this.gui.zipSelectedFlag)) || ((this.gui.flashDevice == 29) && (!this.gui.zipSelectedFlag)))
					flashCommand = "exec /system/bin/cat " + shellQuote(this.gui.filePath) + " > /dev/block/platform/msm_sdcc.1/by-name/recovery\n";
				else if (((this.gui.flashDevice == 16) && (this.gui.zipSelectedFlag)) || ((this.gui.flashDevice == 25) && (this.gui.zipSelectedFlag)) || ((this.gui.flashDevice == 19) && (this.gui.zipSelectedFlag)) || ((this.gui.flashDevice == 24) && (this.gui.zipSelectedFlag)) || ((this.gui.flashDevice == 26) && (this.gui.zipSelectedFlag)) || ((this.gui.flashDevice == 27) && (this.gui.zipSelectedFlag)) || ((this.gui.flashDevice == 28) && (this.gui.zipSelectedFlag)) || ((this.gui.flashDevice == 29) && (this.gui.zipSelectedFlag)))
					flashCommand = "exec /system/bin/cat " + shellQuote(this.gui.filePath) + " > /dev/block/platform/msm_sdcc.1/by-name/boot\n";
				// Nexus 10
				else if ((this.gui.flashDevice == 17) && (!this.gui.zipSelectedFlag))
					flashCommand = "exec /system/bin/cat " + shellQuote(this.gui.filePath) + " > /dev/block/platform/dw_mmc.0/by-name/recovery\n";
				else if ((this.gui.flashDevice == 17) && (this.gui.zipSelectedFlag))
					flashCommand = "exec /system/bin/cat " + shellQuote(this.gui.filePath) + " > /dev/block/platform/dw_mmc.0/by-name/boot\n";
				// other devices use the bundled flash binary
				else
					flashCommand = "exec " + this.gui.homeDir + "/" + this.gui.flashImageName + " " + shellQuote(this.gui.flashTarget) + " " + shellQuote(this.gui.filePath) + "\n";

				// flashCommand is always set by the chain above. flashDevice 4 is tested before
				// zipMode, so it ignores zip mode. Zip mode (zipMode 2) always targets
				// recovery, and zipSelectedFlag is read only for plain images.
				os.write(flashCommand.getBytes());
				Thread.sleep(3000L);
				Log.v("FlashImageGUI", flashCommand);
				os.flush();

				StringBuffer output = new StringBuffer();
				
				// collect the shell output
				try
				{
					BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
					String line;
					// Reads stdout until end of stream. Because of exec, the stream closes when
					// the flash command exits. Without exec the shell would keep waiting on stdin
					// and this loop would not end. stderr is not read.
					while ((line = reader.readLine()) != null)
						output.append(line + "\n");
				}
				catch (Exception e)
				{
					// A read error keeps whatever output was collected before it.
					Log.e("FlashImageGUI", e.getMessage());
				}
				this.gui.extraResultInfo = output.toString();
			}
			catch (Exception e)
			{
				Log.e("FlashImageGUI", "flash_image failed: ", e);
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
