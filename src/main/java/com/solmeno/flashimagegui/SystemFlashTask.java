/*
 * Flashes a kernel zip through one root shell on a background thread while moving a 0–100 progress
 * dialog. In zipMode 0 it dumps the current boot partition, drops a 256-byte prefix when the
 * header is found only after it, unpacks the image, rebuilds it with the zip's zImage and flashes
 * that; in zipMode 1 it flashes the zip's bootImagePath as is. In both modes it remounts /system,
 * copies each gui.systemZipFiles entry into place, creating missing directories, and can wipe
 * cache and dalvik-cache. Before each publishProgress the worker sets command and status, and
 * onProgressUpdate shows one of them and feeds the step through pendingProgress. A failed check
 * returns a specific error string for showFlashResult.
 */
package com.solmeno.flashimagegui;

import android.os.AsyncTask;
import android.util.Log;

import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.MapBuilder;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.Arrays;

// Async Task to perform Flashing of Selected Partition Image in a Background Thread
final class SystemFlashTask extends AsyncTask<Void, Double, String> {
  /**
   * Shell text of the current step; the dialog shows it when verbose output or debug is on.
   */
  String command = "";
  /**
   * Readable description of the current step, shown in the dialog otherwise.
   */
  String status = "";

  int progressStart = 0;
  /**
   * Set to 100 in onPreExecute; flashEvo3DImage also uses it to size the kernel share, and
   * AsyncTask runs onPreExecute first.
   */
  int progressMax = 0;

  /**
   * Percentage reserved for the system steps: 50 in zipMode 0, 85 in zipMode 1.
   */
  int systemFileProgress = 0;
  /**
   * Per-step share of systemFileProgress, divided over the file count plus 3 for remount, cache
   * and dalvik; 7 files in zipMode 0 give 50/10 = 5.0.
   */
  double systemFileProgressIncrement = 0;

  /**
   * 50/7 ≈ 7.14 per kernel step in zipMode 0; the whole remaining 15 for the single flash step in
   * zipMode 1.
   */
  double kernelFileProgressIncrement = 0;

  /**
   * Matches the seven kernel-step publishes in zipMode 0: dump, chmod, unpack, script, chmod, run
   * script, flash.
   */
  int kernelStepCount = 0;

  // Fractional progress carried over between progress updates
  double pendingProgress = 0.0;

  /**
   * Owning activity; its systemZipFiles array is shortened in place in module-only mode.
   */
  final FlashImageGUI gui;

  SystemFlashTask(FlashImageGUI theGui) {
    gui = theGui;
  }

  // Wraps a value in single quotes so the shell passes it as one literal argument
  private static String shellQuote(String value) {
    // Each embedded quote becomes '\'' so the whole value stays one shell word, e.g. a'b turns
    // into 'a'\''b'.
    return "'" + value.replace("'", "'\\''") + "'";
  }

  protected final String doInBackground(Void... values) {
    // Runs off the main thread; the returned string goes to onPostExecute.
    return flashEvo3DImage();
  }

  protected final void onPostExecute(String result) {
    // Close activity if still active
    try {
      // The dialog can already be gone, so any exception from dismiss is ignored.
      if (gui.extractProgressDialog != null && gui.extractProgressDialog.isShowing()) {
        gui.extractProgressDialog.dismiss();

        if (gui.debugEnabled) Log.v("FlashImageGUI", "pDialogBar.dismiss was called");
      }
    } catch (Exception e) {
      //Ignore
    }

    // Reset Async Task
    gui.zipTask = null;

    // Show Results to parent activity
    if (isCancelled() != true) {
      if (gui.debugEnabled) Log.v("FlashImageGUI", "result: " + result);
      // result is GAESuccess, a resource error string or "Error: flash_image failed".
      FlashImageGUI.showFlashResult(gui, result);
    }
  }

  /**
   * Runs on the main thread for each publishProgress; the Double is an amount to add, not an
   * absolute position.
   */
  protected final void onProgressUpdate(Double... theProgress) {
    // command and status are whatever the worker set just before publishing.
    if (Preferences.flashKernelOutputVerbose || gui.debugEnabled) {
      // Set the new message
      gui.extractProgressDialog.setMessage("Current task: "+ command);
    } else {
      gui.extractProgressDialog.setMessage("Current task: "+ status);
    }

    if (gui.debugEnabled) Log.v("FlashImageGUI", "Incremented ProgressDialog by round 1: " + FlashImageGUI.roundDouble(theProgress[0], 1));
    if (gui.debugEnabled) Log.v("FlashImageGUI", "Incremented ProgressDialog by round 0: " + FlashImageGUI.roundDouble(theProgress[0], 0));

    // We need to check if increment will exceed 100 and we also need to round decimals
    if (FlashImageGUI.roundDouble(theProgress[0], 1) > 1){
      // A step above 1 replaces any pending fraction with its whole-number rounding, e.g. 7.142…
      // rounds to 7.1 and becomes 7.
      pendingProgress = FlashImageGUI.roundDouble(theProgress[0], 0);
    } else {
      // Increment progress bar
      pendingProgress += FlashImageGUI.roundDouble(theProgress[0], 1);
    }

    // Only increment if we have a whole number
    if (pendingProgress % 1 == 0) {
      // Only whole values get here, so the cast drops nothing; e.g. 0.5 waits and a second 0.5
      // makes 1.0, which is applied. A negative step such as -40.0 is also whole and moves the bar
      // down by 40.
      gui.extractProgressDialog.incrementProgressBy((int)pendingProgress);

      // Reset pendingProgress
      pendingProgress = 0.0;
    }

    if (gui.debugEnabled) Log.v("FlashImageGUI", "Current progress bar: " + gui.extractProgressDialog.getProgress());
  }

  /**
   * Runs on the main thread before doInBackground, so the dialog exists before any progress is
   * published.
   */
  @Override
  protected final void onPreExecute() {
    // Prepare the ProgressDialog and Show it
    progressStart = 0;
    progressMax = 100;

    // Initialize a new Progress dialog
    FlashImageGUI.createExtractProgressDialog(gui, "Loading...", progressStart, progressMax);

    // Show progress
    gui.extractProgressDialog.show();
  }

  /**
   * Returns the GAESuccess string on success, a resource error string when a check on disk fails,
   * or a fixed error text on any other exception.
   */
  private String flashEvo3DImage() {
    if (gui.zipMode == 0) {
      // System files get the first 50% of the progress
      systemFileProgress = 50;
      // The kernel share is spread over these seven steps.
      kernelStepCount = 7; // Number of kernel steps sharing the remaining progress

      // systemFileProgressIncrement is double.  We will have to combine two double into one int later
      systemFileProgressIncrement = (double)systemFileProgress/(gui.systemZipFiles.length + 3.0);
      // The remaining 50 is split evenly, 7.14 per step, which onProgressUpdate applies as 7.
      kernelFileProgressIncrement = (double)(progressMax - systemFileProgress)/kernelStepCount;

      if (gui.debugEnabled) {
        Log.v("FlashImageGUI", "systemFileProgress: " + systemFileProgress);
        Log.v("FlashImageGUI", "systemFileProgressIncrement: " + systemFileProgressIncrement);
        Log.v("FlashImageGUI", "kernelFileProgressIncrement: " + kernelFileProgressIncrement);
      }
    } else if (gui.zipMode == 1) {
      // System files get the first 85% of the progress
      systemFileProgress = 85;

      // systemFileProgressIncrement is double.  We will have to combine two double into one int later
      systemFileProgressIncrement = (double)systemFileProgress/(gui.systemZipFiles.length + 3.0);
      // Only the final flash step publishes this, so it gets all 15 at once.
      kernelFileProgressIncrement = (double)(progressMax - systemFileProgress);

      if (gui.debugEnabled) {
        Log.v("FlashImageGUI", "systemFileProgress: " + systemFileProgress);
        Log.v("FlashImageGUI", "systemFileProgressIncrement: " + systemFileProgressIncrement);
        Log.v("FlashImageGUI", "kernelFileProgressIncrement: " + kernelFileProgressIncrement);
      }
    }

    String result = null;
    Process process = null;
    DataOutputStream os = null;
    BufferedReader osRes = null;

    // Every exit from here on, including the early error returns, runs the finally that destroys
    // the shell.
    try {
      if (gui.debugEnabled) Log.d("FlashImageGUI", "Entering evo3Dver2FlashImage method.");

      //Execute as su
      process = Runtime.getRuntime().exec("su");

      // Get access to command line
      os = new DataOutputStream(process.getOutputStream());

      // Remount system in RW Mode
      command = "mount -o remount,rw /system /system\n";
      status = "Mounting the system partition in read-write mode...";

      if (gui.debugEnabled) Log.v("FlashImageGUI", "Remounting system: " + command);

      // Progress
      publishProgress(systemFileProgressIncrement);

      // Write the command to stdout
      os.write(command.getBytes());
      Thread.sleep(2000);
      os.flush();

      if (gui.zipMode == 0) {
        // Dump image of kernel partition (boot.img)
        command = gui.homeDir + "/evo_dump_image boot "+ gui.homeDir + "/boot.img\n";
        status = "Dumping kernel partition image...";

        if (gui.debugEnabled) Log.v("FlashImageGUI", "Dump Image executed: " + command);

        // Progress
        publishProgress(kernelFileProgressIncrement);

        os.write(command.getBytes());
        // Gives the dump time to write boot.img before chmod runs on it.
        Thread.sleep(3500);
        os.flush();

        // chmod the boot partition image file
        command = "chmod 777 " + gui.homeDir + "/boot.img\n";
        status = "Setting proper file permissions on dumped boot.img...";

        if (gui.debugEnabled) Log.v("FlashImageGUI", "chmod 777 dumped boot.img: " + command);

        // Progress
        publishProgress(kernelFileProgressIncrement);

        // The chmod is needed before the app opens boot.img directly from Java below.
        os.write(command.getBytes());
        Thread.sleep(2000);
        os.flush();

        /**
         * Check if boot.img is signed (Android header not at the start of the file)
         */
        File signedBootImg = new File(gui.homeDir  +"/boot.img");
        // Written only when the signed-prefix case is detected.
        File unsignedBootImg = new File(gui.homeDir + "/unsigned_boot.img");
        FileOutputStream out = null;
        BufferedInputStream inputStream = null;
        // Bar value saved before the signature copy resets it; stays 0 when no prefix is stripped,
        // which skips the restore below.
        int negativePendingProgress = 0;

        // The finally closes both streams on every path, including the missing-header return.
        try {
          // Open streams for reading signed boot.img
          inputStream = new BufferedInputStream (new FileInputStream(signedBootImg));
          byte[] buffer = new byte[4096];

          // Used to scale copy progress to the image size.
          long fileSize = signedBootImg.length();
          int offset = 0;

          // Android Boot Img Header Constants
          final int bootMagicSize  = 8;
          // Compared byte for byte against androidMagic below.
          byte[] kernelHeader = new byte[bootMagicSize];
          byte[] androidMagic = { 65, 78, 68, 82, 79, 73, 68, 33};

          // Check for Android boot magic string
          inputStream.mark(bootMagicSize);
          // The mark set just before lets reset() rewind to byte 0 for the second check at offset
          // 256.
          inputStream.read(kernelHeader, 0, bootMagicSize);
          if (gui.debugEnabled) Log.d("FlashImageGUI", "kernelHeader: " + kernelHeader + " is equal to androidMagic: " + androidMagic + " ? a: " + Arrays.equals(kernelHeader, androidMagic));

          // Header at byte 0: the image is used as dumped and only an analytics event is sent.
          if (Arrays.equals(kernelHeader, androidMagic)) {
            // kernel is not signed.. continue as normal
            gui.tracker.send(MapBuilder.createEvent(FlashImageGUI.kernelSignedKey, "False", "null", 0L).build());
          } else {
            // Skip the first 256 bytes of a signed kernel
            offset += 256;

            // Check for Android boot magic string again at new offset
            inputStream.reset();
            // Checks whether the header starts right after a 256-byte prefix.
            inputStream.skip(offset);
            inputStream.read(kernelHeader, 0, bootMagicSize);

            if (Arrays.equals(kernelHeader, androidMagic)) {
              // Android header found after the first 256 bytes - signed boot.img Detected!!!
              gui.tracker.send(MapBuilder.createEvent(FlashImageGUI.kernelSignedKey, "True", "null", 0L).build());
              command = "Looping through creating unsigned boot.img file";
              status = "Signed Kernel Detected!\n Attempting to remove the kernel encrypted signature...";

              if (gui.debugEnabled) Log.d("FlashImageGUI", "kernel is signed!");

              // Progress
              Thread.sleep (1000);
              // The current value, e.g. 30, is saved so publishing -30 zeroes the bar and the copy
              // can count from 0; it is restored afterwards.
              negativePendingProgress = gui.extractProgressDialog.getProgress();

              if (gui.debugEnabled) Log.d("FlashImageGUI", "publishProgress negative: " + (-1 * negativePendingProgress));

              // Reset main progress bar so we can increment it up to 2% when looping through creating
              publishProgress((double)-1*negativePendingProgress);

              // Now we'll have to extract pieces of data after offset of the first 256 bytes of kernel
              out = new FileOutputStream(unsignedBootImg);

              // Rewinds again so the copy starts at byte 256 and leaves out the prefix.
              inputStream.reset ();
              inputStream.skip(offset);

              int numRead = 0;
              int total = 0;

              while ((numRead = inputStream.read(buffer)) != -1) {
                total += numRead;

                // Integer division makes this true once at least 2 percent of the file has been
                // read since the last step, and each step adds 2; for a 4,194,304-byte image that
                // is every 83,887 bytes, 21 reads of 4096.
                if (total*100/fileSize > 1){
                  if (gui.debugEnabled) Log.d("FlashImageGUI", "total is greater than 1: " + total);

                  // Progress
                  publishProgress(2.0);
                  total = 0;
                }

                out.write(buffer, 0, numRead);
              }
            } else {
              // Android not found in first 256 bytes.. should throw error
              Log.d("FlashImageGUI", "Android header not found in kernel file.");
              // Header found at neither offset; the streams close in the finally and no later
              // command is sent.
              return (gui.getString(R.string.FlashErrorUnableToFindAndroidKernelHeader));
            }
          }

          // Asks the analytics service to send the events queued above.
          GAServiceManager.getInstance().dispatchLocal();
        }finally {
          if (inputStream != null) inputStream.close();
          if (out != null) out.close();
        }

        // Both files exist after the stripping branch; the signed original is removed through the
        // root shell and the stripped copy takes its name.
        if (unsignedBootImg.exists() && signedBootImg.exists()) {
          // Sucessfully created unsigned boot.img from signed boot.img, now remove signed boot.img
          command = "rm " + gui.homeDir + "/boot.img\n";
          os.write(command.getBytes());
          os.flush();
          // Gives the shell time to delete the file before the exists() check below.
          Thread.sleep(1500);

          // Verify removal
          if (signedBootImg.exists()) {
            // rm boot.img failed
            return (gui.getString(R.string.FlashErrorUnableToRemoveSignedBootImg));
          } else {
            /**
             * Rename unsigned kernel file to boot.img
             */
            boolean renamed = unsignedBootImg.renameTo(signedBootImg);
            // The rename result is only logged; the existence checks below decide whether to go
            // on.
            if (gui.debugEnabled) Log.d("FlashImageGUI", "unsignedBootImg renamed to boot.img: " + renamed);
          }
        }

        // Restore the progress saved before the signature removal
        if (negativePendingProgress != 0) {
          // E.g. the bar at 100 after the copy with 30 saved: publish -100, then +30, leaving 30.
          publishProgress((double)-1 * gui.extractProgressDialog.getProgress());
          publishProgress((double)negativePendingProgress);
        }

        // Double Check that evo_dump_image successfully created boot.img
        if (gui.debugEnabled) Log.v("FlashImageGUI", "Did dump image or kernel signature removal create " + gui.homeDir + "/boot.img successfully? " + signedBootImg.exists());

        // The dump made no boot.img, or stripping left neither file.
        if (signedBootImg.exists() == false && unsignedBootImg.exists() == false) {
          return (gui.getString(R.string.FlashErrorBootImg));
        }

        // Unpack the boot partition image using unpackbootimg
        command = gui.homeDir + "/evo_unpackbootimg -i "+ gui.homeDir + "/boot.img -o "+ gui.homeDir +"/\n";
        status = "Unpacking the dumped kernel partition image...";

        if (gui.debugEnabled) Log.v("FlashImageGUI", "Unpackbootimg executed: " + command);

        // Progress
        publishProgress(kernelFileProgressIncrement);

        os.write(command.getBytes());
        os.flush();
        // Unpack must finish before the file checks below run.
        Thread.sleep(4000);

        // Get kernel zImage and Verify Unpackbootimg outputed the correct files
        File kernelImg = new File(gui.homeDir + "/zip/kernel/zImage");
        File kernelRamDisk = new File(gui.homeDir + "/boot.img-ramdisk.gz");
        File kernelCmdLine = new File(gui.homeDir + "/boot.img-cmdline");
        File kernelBase = new File(gui.homeDir + "/boot.img-base");
        File kernelPageSize = new File(gui.homeDir + "/boot.img-pagesize");

        // Double check kernel exist - zImage
        if (gui.debugEnabled) Log.v("FlashImageGUI", "Double check kernel zImage is present " + gui.homeDir + "/zip/kernel/zImage ? " + kernelImg.exists());

        // Double Check that unpackbootimg successfully created files
        if (gui.debugEnabled) Log.v("FlashImageGUI", "Unpackbootimg created " + gui.homeDir + "/boot.img-ramdisk.gz successfully? " + kernelRamDisk.exists());
        if (gui.debugEnabled) Log.v("FlashImageGUI", "Unpackbootimg created " + gui.homeDir + "/boot.img-cmdline successfully? " + kernelCmdLine.exists());
        if (gui.debugEnabled) Log.v("FlashImageGUI", "Unpackbootimg created " + gui.homeDir + "/boot.img-base successfully? " + kernelBase.exists());
        if (gui.debugEnabled) Log.v("FlashImageGUI", "Unpackbootimg created " + gui.homeDir + "/boot.img-pagesize successfully? " + kernelPageSize.exists());

        // The first missing file decides which error is returned.
        if (kernelRamDisk.exists() == false) {
          return (gui.getString(R.string.FlashErrorBootImgRamdisk));
        } else if (kernelCmdLine.exists() == false) {
          return(gui.getString(R.string.FlashErrorBootImgCmdLine));
        } else if (kernelBase.exists() == false) {
          return (gui.getString(R.string.FlashErrorBootImgBase));
        } else if (kernelPageSize.exists() == false) {
          return (gui.getString(R.string.FlashErrorBootImgPagesize));
        }

        // Check to see which location to use for zImage Kernel file
        boolean locationZip = true;
        File kernelZImageZipFolder = new File(gui.homeDir + "/zip/kernel/zImage");
        File kernelZImageBootFolder = new File (gui.homeDir + "/zip/boot/zImage");
        // zip/kernel/zImage wins; zip/boot/zImage is used only when it alone exists, and with
        // neither present the kernel path stays selected.
        if (kernelZImageZipFolder.exists() == false && kernelZImageBootFolder.exists() == true) {
          locationZip = false;
        }

        // Build a script to create the new boot image
        if (locationZip == true) {
          // As in EvoFlashTask, the $(cat …) values are expanded by echo, so the script holds
          // literal values with the cmdline in double quotes.
          command = "echo "+ gui.homeDir + "/evo_mkbootimg --kernel "+ gui.homeDir + "/zip/kernel/zImage --ramdisk "+ gui.homeDir +"/boot.img-ramdisk.gz --cmdline \\\"$(cat "+ gui.homeDir +"/boot.img-cmdline)\\\" --base $(cat "+ gui.homeDir +"/boot.img-base) --output "+ gui.homeDir + "/newboot.img > "+ gui.homeDir +"/createnewboot.sh\n";
        } else {
          command = "echo "+ gui.homeDir + "/evo_mkbootimg --kernel "+ gui.homeDir + "/zip/boot/zImage --ramdisk "+ gui.homeDir +"/boot.img-ramdisk.gz --cmdline \\\"$(cat "+ gui.homeDir +"/boot.img-cmdline)\\\" --base $(cat "+ gui.homeDir +"/boot.img-base) --output "+ gui.homeDir + "/newboot.img > "+ gui.homeDir +"/createnewboot.sh\n";
        }
        status = "Creating new boot image script...";

        if (gui.debugEnabled) Log.v("FlashImageGUI", "Create new boot image script executed " + command);

        // Progress
        publishProgress(kernelFileProgressIncrement);

        os.write(command.getBytes());
        os.flush();
        Thread.sleep(2000);

        // Verify script was created
        File createNewBootScript = new File(gui.homeDir +"/createnewboot.sh");
        // Checked from the app side, which needs the two-second sleep above.
        if (createNewBootScript.exists() == false) {
          return (gui.getString(R.string.FlashErrorCreateNewBootSh));
        }

        // chmod the newboot.img creation Script
        command = "chmod 755 "+ gui.homeDir + "/createnewboot.sh\n";
        status = "Setting new boot image creation script permissions to executable...";

        if (gui.debugEnabled) Log.v("FlashImageGUI", "chmod executed: " + command);

        // Progress
        publishProgress(kernelFileProgressIncrement);

        os.write(command.getBytes());
        Thread.sleep(1000);
        os.flush();

        // Execute the newboot.img creation Script
        command = "sh "+ gui.homeDir +"/createnewboot.sh\n";
        status = "Executing new boot image creation script...";

        if (gui.debugEnabled) Log.v("FlashImageGUI", "Execute create new boot image script: " + command);

        // Progress
        publishProgress(kernelFileProgressIncrement);

        os.write(command.getBytes());
        os.flush();
        // The script must finish writing newboot.img before the check below.
        Thread.sleep(4000);

        // Verify new boot.img was created
        File newBootImg = new File(gui.homeDir + "/newboot.img");
        if (gui.debugEnabled) Log.v("FlashImageGUI", "Createnewboot.sh created " + gui.homeDir + "/newboot.img successfully? " + newBootImg.exists());
        // Without newboot.img there is nothing for the final flash step.
        if (newBootImg.exists() == false) {
          return (gui.getString(R.string.FlashErrorCreateNewBootImg));
        }
      }

      if (gui.debugEnabled) Log.d("FlashImageGUI", "systemZipFiles length = " + gui.systemZipFiles.length);

      // Runs in both modes, after the zipMode 0 boot image work.
      for (int systemLoop = 0; systemLoop < gui.systemZipFiles.length; systemLoop++) {
        String systemZipFileTmp = "";

        // If using a supported AOSP rom make sure we strip out everything but system/lib/modules
        if (gui.moduleOnlyMode) {
          // The full zip path is kept as the copy source while the array entry is cut to start at
          // system/lib/modules and becomes the destination, e.g. foo/system/lib/modules/a.ko
          // copies to /system/lib/modules/a.ko; an entry without that substring makes substring
          // throw and the run returns the generic error.
          systemZipFileTmp = gui.systemZipFiles[systemLoop];

          // Extract only the string from "system/lib/modules" for the zip/" + systemZipFiles[systemLoop] files below.
          gui.systemZipFiles[systemLoop] = gui.systemZipFiles[systemLoop].substring(gui.systemZipFiles[systemLoop].indexOf("system/lib/modules"),gui.systemZipFiles[systemLoop].length());
        }

        // Check if we need to create new destination directory
        File systemZipFile = new File("/" + gui.systemZipFiles[systemLoop]);
        // "/" plus the entry always has a parent, at least the root.
        if (systemZipFile.getParentFile().exists() == false) {
          if (gui.debugEnabled) Log.d("FlashImageGUI", " systemZipFile: " + systemZipFile.getParentFile().toString() +" doesn't exist");

          // Create parent directory of system file we are about to copy to destination
          // Split the path into an array
          String dirStructure  = gui.systemZipFiles[systemLoop];
          // E.g. system/etc/init.d/99x splits into system, etc, init.d and 99x.
          String[] dirStructureAry = dirStructure.split("/");

          // Now loop through the array and loop through each of the directories
          for (int ix = dirStructureAry.length; ix > 0; ix--) {
            String parentDirectoryTmp = "";

            for (int xi = 0; xi < ix; xi++) {
              parentDirectoryTmp = parentDirectoryTmp + "/" + dirStructureAry[xi];
              File parentDirectoryFile = new File(parentDirectoryTmp);

              // xi < ix-1 leaves out the last part, so on the first outer pass /system,
              // /system/etc and /system/etc/init.d are made where missing but never the file name;
              // shorter passes only revisit leading prefixes.
              if (parentDirectoryFile.exists() == false && xi < ix-1) {
                // Create directory now
                String statusCommand = "mkdir " + shellQuote(parentDirectoryFile.toString()) + "\n";

                // Write the directory creation command to stdin & carriage return
                os.write(statusCommand.getBytes());
                if (gui.debugEnabled) Log.v("FlashImageGUI", "Created Directory: " + statusCommand);
                // Two seconds per mkdir, so a deep new path adds several seconds.
                Thread.sleep(2000);
                os.flush();
              }
            }
          }
        }

        // In normal mode source and destination share the same relative path under homeDir/zip and
        // under the root.
        if (gui.moduleOnlyMode == false) {
          // Go ahead and copy over src system file to destination system file (even lib/modules!) using cat
          command = "cat " + shellQuote(gui.homeDir + "/zip/" + gui.systemZipFiles[systemLoop]) + " > " + shellQuote("/" + gui.systemZipFiles[systemLoop]) + "\n";
          status = "Copying "+ gui.systemZipFiles[systemLoop] +" from "+ gui.fileName +" to system partition...";

          if (gui.debugEnabled) Log.v("FlashImageGUI", "Source system file: "+ gui.homeDir + "/zip/"+ gui.systemZipFiles[systemLoop] +" copied to destination system file: /"+ gui.systemZipFiles[systemLoop]);
        } else {
          // copy over src system file to destination system file (even lib/modules!) using cat
          command = "cat " + shellQuote(gui.homeDir + "/zip/" + systemZipFileTmp) + " > " + shellQuote("/" + gui.systemZipFiles[systemLoop]) + "\n";
          // The source is the untrimmed zip path saved above; the destination is the trimmed
          // entry.
          status = "Copying "+ systemZipFileTmp +" from "+ gui.fileName +" to system partition...";

          if (gui.debugEnabled) Log.v("FlashImageGUI", "Source system file: "+ gui.homeDir + "/zip/"+ systemZipFileTmp +" copied to destination system file: /"+ gui.systemZipFiles[systemLoop]);
        }

        // Progress
        publishProgress(systemFileProgressIncrement);

        os.write(command.getBytes());
        Thread.sleep(500);
        // Each file gets one systemFileProgressIncrement and half a second.
        os.flush();

        // Files under system/etc/init.d/ get chmod 755
        if (systemZipFile.isDirectory() == false) {
          // Only copied files under system/etc/init.d/ are made executable.
          if (gui.systemZipFiles[systemLoop].contains("system/etc/init.d/")) {
            command = "chmod 755 " + shellQuote("/" + gui.systemZipFiles[systemLoop]) + "\n";
            if (gui.debugEnabled) Log.v("FlashImageGUI", "chmod 755 destination system file: /" + gui.systemZipFiles[systemLoop]);

            // Write the chmod command to stdin & carriage return
            os.write(command.getBytes());
            Thread.sleep(1000);
            os.flush();
          }
        }
      }

      // Should we clear the Cache?
      if (FlashImageGUI.cacheCheckBox.isChecked()) {
        // Cache and dalvik wipes each take one system share, part of the three extra shares
        // counted in the increment.
        command = "rm -r /cache/\n";
        status = "Wiping cache partition...";

        if (gui.debugEnabled) Log.v("FlashImageGUI", "Cleared Cache: " + command);

        // Progress
        publishProgress(systemFileProgressIncrement);

        os.write(command.getBytes());
        Thread.sleep(500);
        os.flush();
      }

      // Should we clear the Dalvik?
      if (FlashImageGUI.dalvikCheckBox.isChecked()) {
        command = "rm -r /data/dalvik-cache/\n";
        status = "Wiping dalvik-cache directory...";

        if (gui.debugEnabled) Log.v("FlashImageGUI", "Cleared Dalvik: " + command);

        // Progress
        publishProgress(systemFileProgressIncrement);

        os.write(command.getBytes());
        Thread.sleep(500);
        os.flush();
      }

      // Execute flash_image to flash selected partition image file to target partition
      if (gui.zipMode == 0) {
        // exec replaces the shell with the flash tool, so its exit ends the shell and the output
        // read below.
        command = "exec " + gui.homeDir + "/"+ gui.flashImageName + " " + gui.flashTarget + " "+ gui.homeDir +"/newboot.img\n";
        status = "Executing flash_image for the new boot.img to "+ gui.flashTarget +" partition...";
      } else if (gui.zipMode == 1) {
        // Device type 27 is flashed with cat straight to the boot block device
        if (gui.flashDevice == 27) {
          // Flash using cat
          command = "exec /system/bin/cat " + shellQuote(gui.homeDir + "/zip/" + gui.bootImagePath) +" > /dev/block/platform/msm_sdcc.1/by-name/boot\n";
          // The zip image is written to the boot block device with no tool between.
          status = "Flashing "+ gui.bootImagePath + " to the boot partition...";
        } else {
          // Flash using flash_image
          command = "exec " + gui.homeDir + "/"+ gui.flashImageName + " " + gui.flashTarget + " "+ shellQuote(gui.homeDir +"/zip/"+ gui.bootImagePath) + "\n";
          // The image path is quoted since bootImagePath comes from the zip.
          status = "Executing flash_image for " + gui.bootImagePath + " ...";
        }
      }


      if (gui.debugEnabled) Log.v("FlashImageGUI", command);

      // Progress
      publishProgress(kernelFileProgressIncrement);

      // Write the flash_image command to stdin with newline and carriage return
      os.write(command.getBytes());
      // Five seconds before flushing; the read below then waits for the shell to exit.
      Thread.sleep(5000);
      os.flush();

      // Read in the result of flash_image
      StringBuffer sb = new StringBuffer();
      try {
        // Blocks until the exec'd command closes stdout.
        osRes = new BufferedReader(new InputStreamReader(process.getInputStream()));

        String lineRead;
        while ((lineRead = osRes.readLine()) != null) {
          sb.append(lineRead + "\n");
        }
      } catch (Exception e) {
        // A read error keeps the partial output gathered so far.
        Log.e("FlashImageGUI", e.getMessage());
      }

      // Left on gui so showFlashResult can show the flash output.
      gui.extraResultInfo = sb.toString();
      if (gui.debugEnabled) Log.v("FlashImageGUI", "EVO3D Flash Output: " + gui.extraResultInfo);
    } catch (FileNotFoundException nf) {
      Log.e("FlashImageGUI", "flash_image failed: ", nf);
      // Mainly from opening homeDir/boot.img in zipMode 0.
      return (gui.getString(R.string.FlashErrorFileNotFound));
    } catch(Exception e) {
      Log.e("FlashImageGUI", "flash_image failed: ", e);
      return "Error: flash_image failed";
    } finally {
      // Runs on every return above, including the verification failures.
      if (process != null) process.destroy();
    }

    // Set text to result
    result = gui.getString(R.string.GAESuccess);

    // Only reached when no check returned early and no exception was caught.
    return result;
  }
}
