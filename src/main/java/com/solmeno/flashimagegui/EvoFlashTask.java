/*
 * Runs a fixed series of root shell commands on a background thread: remount /system, copy each
 * module out of the extracted zip, optionally wipe cache and dalvik-cache, and in zipMode 0
 * rebuild and flash a boot image. onPreExecute shows gui.flashProgressDialog, doInBackground calls
 * flashEvoImage, and onPostExecute dismisses the dialog, clears gui.zipTask and hands the result
 * string to FlashImageGUI.showFlashResult. Paths, module list, mode and checkbox choices all come
 * from the shared FlashImageGUI, and the shell's output is left in gui.extraResultInfo. Fixed
 * sleeps between writes pace the commands.
 */
package com.solmeno.flashimagegui;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;

// Async Task to perform Flashing of Selected Partition Image in a Background Thread
final class EvoFlashTask extends AsyncTask<Void, Void, String> {
  /**
   * Owning activity, which supplies every input and receives the dialog, the task reset and the
   * shell output.
   */
  final FlashImageGUI gui;

  EvoFlashTask(FlashImageGUI theGui) {
    gui = theGui;
  }

  // Wraps a value in single quotes so the shell passes it as one literal argument
  private static String shellQuote(String value) {
    // Each embedded quote becomes '\'' (close, escaped quote, reopen), so a'b turns into 'a'\''b'
    // and the shell sees one word.
    return "'" + value.replace("'", "'\\''") + "'";
  }

  /**
   * Runs off the main thread; the returned string is what onPostExecute receives.
   */
  protected final String doInBackground(Void... values) {
    return flashEvoImage();
  }

  // Call back dispatched on main thread for post execution ops
  protected final void onPostExecute(String result) {
    // Close activity if still active
    try {
      // Dismissing can fail once the activity's window is gone, so any exception here is swallowed
      // and cleanup continues.
      if (gui.flashProgressDialog != null && gui.flashProgressDialog.isShowing()) {
        gui.flashProgressDialog.dismiss();
      }
    } catch (Exception e) {
      //Ignore
    }

    // Reset Async Task
    gui.zipTask = null;

    // Show Results to parent activity
    if (isCancelled() != true) {
      // The result is either the GAESuccess string or "Failed".
      FlashImageGUI.showFlashResult(gui, result);
    }
  }

  // Call back dispatched on main thread for pre execution ops
  @Override
  protected final void onPreExecute() {
    // Show dialog with spinner
    FlashImageGUI.createFlashProgressDialog(gui);

    // Show the dialog
    gui.flashProgressDialog.show();
  }

  /**
   * Runs the flash commands in a root shell on the background thread
   */
  private String flashEvoImage() {
    // Our result string
    String result;

    // Shell process and its streams
    Process process = null;
    // Stdin of the su process; every command goes here as one newline-terminated line.
    DataOutputStream os = null;
    // Reader for the shell's stdout, opened only after stdin is closed.
    BufferedReader osRes = null;

    // Check for paths to files
    if (gui.flashTarget != null && gui.filePath != null) {
      // Any exception in here, from exec, a write or a sleep, makes the whole run return "Failed".
      try {
        if (gui.debugEnabled) Log.d("FlashImageGUI", "Entering evoFlashImage method.");

        //Execute as su
        process = Runtime.getRuntime().exec("su");

        // Get access to command line
        os = new DataOutputStream(process.getOutputStream());

        // Wait for process
        Thread.sleep(500);

        // Now remount system
        String remountSystem = "mount -o remount,rw /dev/block/mtdblock4 /system\n";
        // Logged at verbose level even when debugEnabled is off.
        Log.v("FlashImageGUI", "Remount system executed: " + remountSystem);

        // Write the command to stdout
        os.write(remountSystem.getBytes());
        //Sleep Thread
        Thread.sleep(2000);
        os.flush();

        // Loop through SUPPORTED modules and copy them over
        for (int modulesLoop = 0; modulesLoop < gui.modulesArray.length; modulesLoop++) {
          // Write Current Module to stdout
          os.write(("cat " + shellQuote(gui.homeDir + "/zip/"+ gui.modulesArray[modulesLoop]) + " > " + shellQuote("/" + gui.modulesArray [modulesLoop]) + "\n").getBytes());
          // The destination is the same relative path under the root, e.g. system/lib/modules/a.ko
          // is copied from homeDir/zip/system/lib/modules/a.ko to /system/lib/modules/a.ko.
          Log.v("FlashImageGUI", "Source module: " + gui.homeDir + "/zip/" + gui.modulesArray[modulesLoop] + " copied to destination module: /" + gui.modulesArray[modulesLoop]);
          // Two seconds per module, so N modules add 2N seconds before the wipe steps.
          Thread.sleep(2000);
          os.flush();
        }

        // Should we clear the Cache?
        if (FlashImageGUI.cacheCheckBox.isChecked()) {
          // Write cache clearing command to stdout
          os.write("rm -r /cache/\n".getBytes());
          // The wipe commands get no sleep; the next write follows at once.
          os.flush();
          Log.v("FlashImageGUI", "Cleared Cache: " + "rm -r /cache/\n");
        }

        // Should we clear the Dalvik?
        if (FlashImageGUI.dalvikCheckBox.isChecked()) {
          // Write dalvik-cache clearing command to stdout
          os.write("rm -r /data/dalvik-cache/\n".getBytes());
          os.flush();
          Log.v("FlashImageGUI", "Cleared Dalvik: " + "rm -r /data/dalvik-cache/\n");
        }

        // Execute flash_image to flash selected partition image file to target partition
        if (gui.zipMode == 0) {
          // Dump image of kernel partition (boot.img)
          String dumpImageCommand = gui.homeDir + "/evo_dump_image boot "+ gui.homeDir + "/boot.img\n";
          // The dump writes homeDir/boot.img, which the unpack step reads next.
          os.write(dumpImageCommand.getBytes());
          Log.v("FlashImageGUI", "Dump Image executed: " + dumpImageCommand);
          Thread.sleep(4000);
          os.flush();

          // Unpack the boot partition image using unpackbootimg
          String unpackBootImgCommand = gui.homeDir + "/evo_unpackbootimg -i "+ gui.homeDir + "/boot.img -o "+ gui.homeDir +"/\n";
          // The script built next reads boot.img-ramdisk.gz, boot.img-cmdline and boot.img-base
          // from homeDir, so this unpack must have written them there.
          os.write(unpackBootImgCommand.getBytes());
          Log.v("FlashImageGUI", "Unpackbootimg executed: " + unpackBootImgCommand);
          Thread.sleep(4000);
          os.flush();

          // Build a script to create the new boot image
          String bashCommand = "echo "+ gui.homeDir + "/evo_mkbootimg --kernel "+ gui.homeDir + "/zip/kernel/zImage --ramdisk "+ gui.homeDir +"/boot.img-ramdisk.gz --cmdline \\\"$(cat "+ gui.homeDir +"/boot.img-cmdline)\\\" --base $(cat "+ gui.homeDir +"/boot.img-base) --output "+ gui.homeDir + "/newboot.img > "+ gui.homeDir +"/createnewboot.sh\n";
          // The $(cat …) parts are expanded while echo runs, so the script holds the literal
          // mkbootimg command with the cmdline value wrapped in double quotes and the base value
          // already filled in.
          os.write(bashCommand.getBytes());
          Log.v("FlashImageGUI", "Create new boot image script executed " + bashCommand);
          Thread.sleep(2000);

          // chmod the newboot.img creation Script
          String shChmod = "chmod 755 "+ gui.homeDir + "/createnewboot.sh\n";

          // Write the script file to stdout
          os.write(shChmod.getBytes());
          Log.v("FlashImageGUI", "chmod executed: " + shChmod);
          Thread.sleep(1000);

          // Execute the newboot.img creation Script
          String createNewBootScript = "sh "+ gui.homeDir +"/createnewboot.sh\n";
          os.write(createNewBootScript.getBytes());
          Log.v("FlashImageGUI", "Execute create new boot image script: " + createNewBootScript);
          Thread.sleep(4000);

          // Flash new boot.img using flash_image (to boot (mtd) partition)
          String flashImageCommand = "exec " + gui.homeDir + "/"+ gui.flashImageName + " " + gui.flashTarget + " "+ gui.homeDir +"/newboot.img\n";
          // Write the flash_image command to stdout
          os.write(flashImageCommand.getBytes());
          // exec replaces the shell with the flash tool, so the flash is the last thing the shell
          // runs.
          Log.v("FlashImageGUI", flashImageCommand);
          //Sleep Thread
          Thread.sleep(3000);
          os.flush();
        }

        // Closing stdin ends the shell once it has run the commands above, so the read below finishes
        os.close();

        // Collects everything the shell printed, one line per entry.
        StringBuffer sb = new StringBuffer();

        try {
          osRes = new BufferedReader(new InputStreamReader(process.getInputStream()));

          String lineRead;
          // readLine returns null only when the shell's stdout ends, i.e. when it has exited.
          while ((lineRead = osRes.readLine()) != null) {
            sb.append(lineRead + "\n");
          }
        } catch (Exception e) {
          // A read error keeps whatever output was collected so far.
          Log.e("FlashImageGUI", e.getMessage());
        }

        // showFlashResult can show this output alongside the result.
        gui.extraResultInfo = sb.toString();
        Log.v("FlashImageGUI", "EVO Flash Output: " + gui.extraResultInfo);
      } catch(Exception e) {
        Log.e("FlashImageGUI", "flash_image failed: ", e);
        // Returning here skips the success string but still runs the finally below.
        return "Failed";
      } finally {
        // Runs on success and on the "Failed" return alike, so the su process is always destroyed
        // once started.
        if (process != null) process.destroy();
      }

      // Set text to result
      result = gui.getString(R.string.GAESuccess);
    } else {
      // Reached when either flashTarget or filePath is null; no shell is started.
      Log.e("FlashImageGUI", "Please select file location to be flashed");
      return "Failed";
    }

    // Only reached after the try block finished without an exception.
    return result;
  }
}
