/*
 * Runs a whole kernel flash on a worker thread. It picks boot and system block device paths from
 * owner.flashDevice, remounts system, and for most device types removes old modules and copies the
 * zip's system files. After the optional wipes, it either rebuilds the boot image around the zip's
 * kernel (zipMode 0) or takes the zip's boot image (zipMode 1), and writes it with cat straight to
 * the boot partition. onProgressUpdate reads the command and taskMessage fields that the worker
 * sets, and onPostExecute dismisses the dialog, clears owner.zipTask and shows the result.
 */
package com.solmeno.flashimagegui;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStreamReader;

/**
 * Background task that feeds every flashing step as text commands into one root shell and reports
 * progress on a 0 to 100 dialog. The dialog is split into a system phase worth systemProgress
 * points and a kernel phase worth the rest.
 */
final class GalaxyNexusFlashTask extends AsyncTask<Void, Integer, String> {

    /**
     * systemProgress is both the size of the system phase and the boundary that onProgressUpdate
     * uses to tell system steps from kernel steps. progressStart and progressMax are set in
     * onPreExecute, which runs before flashImage, so the divisions see 100.
     */
    int systemProgressIncrement, kernelProgressIncrement, systemProgress, progressMax, progressStart, kernelStepCount;

    /**
     * command and taskMessage are rewritten by the worker before each step and read on the UI
     * thread when progress arrives.
     */
    String taskMessage, command, bootPartition, systemPartition;

    /**
     * The owner activity supplies the dialog, debug flag, device and mode numbers, file lists and
     * homeDir.
     */
    final FlashImageGUI owner;
    GalaxyNexusFlashTask(FlashImageGUI owner){
        this.owner = owner;
        // Partitions stay at these values when flashDevice matches none of the branches in
        // flashImage.
        command = taskMessage = bootPartition = systemPartition = "";
    }

    @Override
    protected String doInBackground(Void... params) {
        // The returned text is the owner's success string or "Failed".
        return flashImage();
    }

    @Override
    protected void onPostExecute(String resultString) {
        // Runs on the UI thread after flashImage returns. Clearing zipTask lets the owner start
        // another run.
        if (owner.extractProgressDialog != null) {
            if (owner.extractProgressDialog.isShowing()) {
                owner.extractProgressDialog.dismiss();
                if (owner.debugEnabled) {
                    Log.v("FlashImageGUI", "pDialogBar.dismiss was called");
                }
            }
        }
        owner.zipTask = null;
        // Only a run that was not cancelled reports its result.
        if (!isCancelled()) {
            FlashImageGUI.showFlashResult(owner, resultString);
        }
    }

    @Override

    protected void onProgressUpdate(Integer... progress) {

        // The owner's extractProgressDialog is used here without a null check, so this relies on onPreExecute
        // having created it.
        owner.extractProgressDialog.incrementProgressBy(progress[0]);
        if (owner.debugEnabled) {
            // A progress value exactly equal to systemProgress logs neither this line nor the
            // kernel one.
            if (owner.extractProgressDialog.getProgress() < systemProgress) {
                Log.v("FlashImageGUI", "incremented by systemFileProgresIncrementSource: " + systemProgressIncrement);
            }
        }
        if (owner.debugEnabled) {
            if (owner.extractProgressDialog.getProgress() > systemProgress) {
                Log.v("FlashImageGUI", "incremented by kernelFileProgressIncrement: " + kernelProgressIncrement);
            }
        }
        if (owner.debugEnabled) {
            Log.v("FlashImageGUI", "Current progress bar: " + owner.extractProgressDialog.getProgress());
        }
        // In debug mode the raw shell command is shown instead of the friendly task text.
        if (!owner.debugEnabled) {
            owner.extractProgressDialog.setMessage("Current task: " + taskMessage);
        }
        else {
            owner.extractProgressDialog.setMessage("Current task: " + command);
        }
    }

    @Override
    protected void onPreExecute() {

        progressStart = 0;
        progressMax = 100;
        // Creates the dialog before any progress is published. Every increment adds to a range of
        // 0 to 100.
        FlashImageGUI.createExtractProgressDialog(owner, ("Loading..."), progressStart, progressMax);
        owner.extractProgressDialog.show();
    }

    /**
     * Returns the success string once every command has been sent and stdout read to its end. Only
     * an exception gives "Failed", because what the commands print is never checked.
     */
    private String flashImage() {

        // Each branch sets the by-name paths used for the remount, the boot dump and the final
        // write.
        if (owner.flashDevice == 10) {
            bootPartition="/dev/block/platform/omap/omap_hsmmc.0/by-name/boot";
            systemPartition="/dev/block/platform/omap/omap_hsmmc.0/by-name/system";
        }
        else if (owner.flashDevice == 12) {
            bootPartition="/dev/block/platform/sdhci-tegra.3/by-name/LNX";
            systemPartition="/dev/block/platform/sdhci-tegra.3/by-name/APP";
        }
        else if (owner.flashDevice == 16 || owner.flashDevice == 25 || owner.flashDevice == 19 || owner.flashDevice == 24 || owner.flashDevice == 26 || owner.flashDevice == 28 || owner.flashDevice == 29) {
            bootPartition="/dev/block/platform/msm_sdcc.1/by-name/boot";
            systemPartition="/dev/block/platform/msm_sdcc.1/by-name/system";
        }
        else if (owner.flashDevice == 17) {
            bootPartition="/dev/block/platform/dw_mmc.0/by-name/boot";
            systemPartition="/dev/block/platform/dw_mmc.0/by-name/system";
        }

        if (owner.zipMode == 0) {

            // The system phase publishes one step for the remount, one for the module removal, one
            // per system file and one each for the cache and dalvik wipes, hence the +4. For
            // example, with 8 files: 60/12 = 5 per step, and the kernel phase gets (100-60)/6 = 6
            // for each of its 6 publishes. With no files the step is still 60/4 = 15, so the
            // divisor is never zero.
            systemProgress = 60;
            kernelStepCount = 6;
            systemProgressIncrement = systemProgress/(owner.systemZipFiles.length+4);
            kernelProgressIncrement = (progressMax-systemProgress)/kernelStepCount;
            if (owner.debugEnabled) {
                Log.v("FlashImageGUI", "systemFileProgress: " + systemProgress);
                Log.v("FlashImageGUI", "systemFileProgressIncrement: " + systemProgressIncrement);
                Log.v("FlashImageGUI", "kernelFileProgressIncrement: " + kernelProgressIncrement);
            }
        }
        else if(owner.zipMode == 1) {

            // Copying a prebuilt boot image is a single kernel step, so it gets the whole
            // remainder: 100-85 = 15. For example, with 8 files the system step is 85/12 = 7.
            systemProgress = 85;
            systemProgressIncrement = systemProgress/(owner.systemZipFiles.length+4);
            kernelProgressIncrement = progressMax - systemProgress;
            if (owner.debugEnabled) {
                Log.v("FlashImageGUI", "systemFileProgress: " + systemProgress);
                Log.v("FlashImageGUI", "systemFileProgressIncrement: " + systemProgressIncrement);
                Log.v("FlashImageGUI", "kernelFileProgressIncrement: " + kernelProgressIncrement);            }
        }


        // Everything from starting su to reading the output sits in this try, so one exception
        // ends the run and skips all later commands.
        try {
            if (owner.debugEnabled) {
                Log.d("FlashImageGUI", "Entering Galaxy Nexus method.");
            }

            // All commands go through this one su process's stdin. Nothing is read back until the
            // end, so the fixed sleeps after each write are the only pacing between commands.
            Process process = Runtime.getRuntime().exec("su");

            // Only write and flush are used on this stream, and each command is one newline-ended
            // line.
            DataOutputStream outputStream=new DataOutputStream(process.getOutputStream());

            // The system partition is remounted read-write so the copies, chmods and module
            // removals below can change /system. Its increment is published before the write.
            command="mount -o remount,rw "+systemPartition+" /system"+"\n";
            taskMessage="Mounting the system partition in read-write mode...";
            if (owner.debugEnabled) {
                Log.v("FlashImageGUI", "Remounting system: " + command);
            }
            publishProgress(systemProgressIncrement);
            outputStream.write(command.getBytes());
            Thread.sleep(2000);
            outputStream.flush();

            // Module removal and system file copies run only for these device types. flashDevice 29
            // gets partition paths above but skips this block.
            if (owner.flashDevice == 10 || owner.flashDevice == 12 || owner.flashDevice == 16 || owner.flashDevice == 25 || owner.flashDevice == 17 || owner.flashDevice == 19 || owner.flashDevice == 24 || owner.flashDevice == 26 || owner.flashDevice == 28) {

                // The two module removals count as one system step, because only the first one
                // publishes.
                command="rm -r /system/modules/*"+"\n";
                taskMessage="Removing previous kernel modules...";
                if (owner.debugEnabled) {
                    Log.v("FlashImageGUI", "Removing previous kernel modules: " + command);
                }
                publishProgress(systemProgressIncrement);
                outputStream.write(command.getBytes());
                Thread.sleep(1000);
                outputStream.flush();

                // The * is expanded by the shell, so the contents are removed and the directory
                // itself stays.
                command="rm -r /system/lib/modules/*"+"\n";
                if (owner.debugEnabled) {
                    Log.v("FlashImageGUI", "Removing previous kernel modules: " + command);
                }
                outputStream.write(command.getBytes());
                Thread.sleep(1000);
                outputStream.flush();

                // Each chmod below runs only when at least one copied file landed under the
                // matching directory.
                boolean isLibModules = false;
                boolean isModules = false;
                boolean isInitd = false;

                // Each entry is a path relative to the root, such as "system/lib/modules/a.ko".
                // The file is read from homeDir/zip and written to the same path under /.
                for(int x = 0; x < owner.systemZipFiles.length; x++){

                    // Any path with an exact ".." segment is skipped, so "/" + path cannot climb
                    // out of the tree it names. "..foo" is not a match.
                    if (hasParentSegment(owner.systemZipFiles[x])) {
                        Log.w("FlashImageGUI", "Skipping system file with parent directory reference: " + owner.systemZipFiles[x]);
                        continue;
                    }

                    // These are substring tests anywhere in the path. "system/lib/modules/a.ko"
                    // sets isLibModules but not isModules, since it lacks the text
                    // "system/modules".
                    if (owner.systemZipFiles[x].contains("lib/modules")){
                        isLibModules = true;
                    }

                    if (owner.systemZipFiles[x].contains("system/modules")){
                        isModules = true;
                    }

                    // A match here later triggers the recursive chmod 0755 on /system/etc/init.d/.
                    if (owner.systemZipFiles[x].contains("init.d")){
                        isInitd = true;
                    }

                    // The leading / turns the relative entry into its destination on the device.
                    File systemZipFile = new File("/" + owner.systemZipFiles[x]);


                    // Only the immediate parent is tested. If it is missing, every missing
                    // ancestor is made below.
                    if (!(systemZipFile.getParentFile().exists())){
                        if (owner.debugEnabled) {
                            Log.d("FlashImageGUI", " systemZipFile: " + systemZipFile.getParentFile().toString() + " doesn't exist");
                        }
                        // Create every missing parent directory of the destination path
                        String[] dirTree = owner.systemZipFiles[x].split("/");
                        // Walks every prefix of the path and issues mkdir for each missing
                        // directory. j < i-1 keeps the last segment, the file name, from being
                        // made a directory. For "system/lib/modules/a.ko" the candidates are
                        // /system, /system/lib and /system/lib/modules.
                        for (int i = dirTree.length; i > 0; i--){
                            String dirPath = "";
                            for (int j = 0; j < i; j++){
                                dirPath = dirPath + "/" + dirTree[j];
                                File mkDirFile = new File(dirPath);

                                // Existence is tested through File from the app, not from the
                                // shell. The later, shorter passes of the outer loop only recheck
                                // prefixes that the first pass already covered.
                                if (!(mkDirFile.exists()) && j < i-1){
                                    String mkDirCommand = "mkdir "+shellQuote(mkDirFile.toString())+"\n";
                                    outputStream.write(mkDirCommand.getBytes());
                                    Log.v("FlashImageGUI", "Created Directory: " + mkDirCommand);
                                    Thread.sleep(2000);
                                    outputStream.flush();
                                }
                            }
                        }
                    }

                    // The copy is done by cat through the root shell, because the destination is
                    // on the system partition. Both paths are quoted because file names come from
                    // the zip.
                    command="cat "+shellQuote(owner.homeDir+"/zip/"+owner.systemZipFiles[x])+" > "+shellQuote("/"+owner.systemZipFiles[x])+"\n";
                    taskMessage="Copying " + owner.systemZipFiles[x] + " from " + owner.fileName + " to system partition...";
                    if (owner.debugEnabled) {
                        Log.v("FlashImageGUI", "Source system file: "+owner.homeDir+"/zip/"+owner.systemZipFiles[x] + " copied to destination system file: " + "/"+owner.systemZipFiles[x]);
                    }
                    // Each copied file publishes once. A skipped entry publishes nothing, so its
                    // share of the bar is never added.
                    publishProgress(systemProgressIncrement);
                    outputStream.write(command.getBytes());
                    Thread.sleep(2000);
                    outputStream.flush();
                }

                // The chmod steps publish nothing and take no share of the bar. They still update
                // command and taskMessage, which the next progress update shows.
                if (isLibModules){
                    command="chmod -R 0644 /system/lib/modules/"+"\n";
                    taskMessage="Setting permissions on the system modules directory as 0644 (-rw-rw-rw-)...";
                    if (owner.debugEnabled) {
                        Log.v("FlashImageGUI", "Settings permissions: " + command);
                    }
                    outputStream.write(command.getBytes());
                    Thread.sleep(500);
                    outputStream.flush();
                }

                if (isModules){
                    command="chmod -R 0644 /system/modules/"+"\n";
                    taskMessage="Setting permissions on the system modules directory as 0644 (-rw-rw-rw-)...";
                    if (owner.debugEnabled) {
                        Log.v("FlashImageGUI", "Settings permissions: " + command);
                    }
                    outputStream.write(command.getBytes());
                    Thread.sleep(500);
                    outputStream.flush();
                }

                if (isInitd){
                    command="chmod -R 0755 /system/etc/init.d/"+"\n";
                    taskMessage="Setting permissions on the system init.d directory as 755 (-rwxr-xr-x)...";
                    if (owner.debugEnabled) {
                        Log.v("FlashImageGUI", "Settings permissions: " + command);
                    }
                    outputStream.write(command.getBytes());
                    Thread.sleep(600);
                    outputStream.flush();
                }


                // Extra steps for flashDevice 26, run after the recursive chmod on
                // /system/lib/modules so that these 0755 modes are the ones left in place.
                if (owner.flashDevice == 26 && isLibModules) {
                    command="chmod 0755 /system/lib/modules"+"\n";
                    taskMessage="Custom Moto G step: Setting permissions on the system modules directory as 0755 (-rwxr-xr-x)...";
                    if (owner.debugEnabled) {
                        Log.v("FlashImageGUI", "Settings permissions: " + command);
                    }
                    outputStream.write(command.getBytes());
                    Thread.sleep(500);
                    outputStream.flush();
                    command="chmod 0755 /system/lib/modules/pronto"+"\n";
                    taskMessage="Custom Moto G step: Setting permissions on the system modules pronto directory as 0755 (-rwxr-xr-x)...";
                    if (owner.debugEnabled) {
                        Log.v("FlashImageGUI", "Settings permissions: " + command);
                    }
                    outputStream.write(command.getBytes());
                    Thread.sleep(500);
                    outputStream.flush();
                    command="ln -s /system/lib/modules/pronto/pronto_wlan.ko /system/lib/modules/wlan.ko"+"\n";
                    taskMessage="Custom Moto G step: Creating a symlink from the pronto module to the generic wlan module...";
                    if (owner.debugEnabled) {
                        Log.v("FlashImageGUI", "Settings permissions: " + command);
                    }
                    outputStream.write(command.getBytes());
                    Thread.sleep(500);
                    outputStream.flush();
                }
            }

            // The wipes depend on the static checkboxes of FlashImageGUI, and each publishes one
            // system step whether or not the module block ran.
            if (FlashImageGUI.cacheCheckBox.isChecked()) {

                command="rm -r /cache/" +"\n";
                taskMessage="Wiping cache partition...";
                if (owner.debugEnabled) {
                    Log.v("FlashImageGUI", "Cleared Cache: " + command);
                }
                publishProgress(systemProgressIncrement);
                outputStream.write(command.getBytes());
                outputStream.flush();
                Thread.sleep(500);

            }
            if (FlashImageGUI.dalvikCheckBox.isChecked()) {

                command="rm -r /data/dalvik-cache/" +"\n";
                taskMessage="Wiping dalvik-cache directory...";
                if (owner.debugEnabled) {
                    Log.v("FlashImageGUI", "Cleared Dalvik: " + command);
                }
                publishProgress(systemProgressIncrement);
                outputStream.write(command.getBytes());
                outputStream.flush();
                Thread.sleep(500);
            }

            // The current boot partition is dumped and unpacked so the new image keeps the
            // device's own ramdisk, cmdline and base, and only swaps in zip/kernel/zImage.
            if (owner.zipMode == 0) {

                // Reads the raw boot partition with cat into homeDir/boot.img.
                command="/system/bin/cat "+bootPartition+" > "+owner.homeDir+"/boot.img"+"\n";
                taskMessage="Dumping kernel partition image...";
                if (owner.debugEnabled) {
                    Log.v("FlashImageGUI", "Dump Image executed: " + command);
                }
                publishProgress(kernelProgressIncrement);
                outputStream.write(command.getBytes());
                Thread.sleep(3500);
                outputStream.flush();
                if (owner.debugEnabled) {
                    File newDumpImage = new File(owner.homeDir + "/boot.img");
                    Log.v("FlashImageGUI", "Did Dump image created " + owner.homeDir + "/boot.img" + " successfully? "+  newDumpImage.exists());
                }
                // Unpacks into homeDir. This gives the boot.img-ramdisk.gz, -cmdline, -base and
                // -pagesize files that the debug log checks and the script below reads.
                command=owner.homeDir+"/evo_unpackbootimg -i "+owner.homeDir+"/boot.img -o "+owner.homeDir+"/"+"\n";
                taskMessage="Unpacking the dumped kernel partition image...";
                if (owner.debugEnabled) {
                    Log.v("FlashImageGUI", "Unpackbootimg executed: " + command);
                }
                publishProgress(kernelProgressIncrement);
                outputStream.write(command.getBytes());
                Thread.sleep(4000);
                outputStream.flush();
                if (owner.debugEnabled) {
                    File kernel = new File(owner.homeDir + "/zip/kernel/zImage");
                    Log.v("FlashImageGUI", "Double check kernel zImage is present " + owner.homeDir + "/zip/kernel/zImage" + " ? " + kernel.exists());
                    File newRamdisk = new File(owner.homeDir + "/boot.img-ramdisk.gz");
                    Log.v("FlashImageGUI", "Unpackbootimg created " + owner.homeDir + "/boot.img-ramdisk.gz" +" successfully? " + newRamdisk.exists());
                    File customCommandLine = new File(owner.homeDir + "/boot.img-cmdline");
                    Log.v("FlashImageGUI", "Unpackbootimg created " + owner.homeDir + "/boot.img-cmdline" +" successfully? " + customCommandLine.exists());
                    File base = new File(owner.homeDir + "/boot.img-base");
                    Log.v("FlashImageGUI", "Unpackbootimg created " + owner.homeDir + "/boot.img-base" +" successfully? " + base.exists());
                    File pagesize = new File(owner.homeDir + "/boot.img-pagesize");
                    Log.v("FlashImageGUI", "Unpackbootimg created " + owner.homeDir + "/boot.img-pagesize" +" successfully? " + pagesize.exists());
                }

                command="";
                if (owner.flashDevice == 16){
                    // The mkbootimg call is written into createnewboot.sh instead of run directly.
                    // The escaped quotes survive echo, so the cmdline read at echo time stays one
                    // quoted argument inside the script. The base is prefixed with 0x in the first
                    // two branches but not in the last.
                    command="echo "+owner.homeDir+"/evo_mkbootimg --kernel "+owner.homeDir+"/zip/kernel/zImage"+" --ramdisk "+owner.homeDir+"/boot.img-ramdisk.gz"+" --cmdline \\\"$(cat "+owner.homeDir+"/boot.img-cmdline)\\\"" +" --base 0x$(cat " +owner.homeDir+"/boot.img-base)" +" --pagesize 2048 --ramdiskaddr 0x81800000 --output "+owner.homeDir+"/newboot.img"+" > "+ owner.homeDir+"/createnewboot.sh"+"\n";
                }
                else if(owner.flashDevice == 25) {
                    // flashDevice 25 uses n5_mkbootimg with a fixed pagesize and fixed offsets
                    // instead of reading them from the dump.
                    command="echo "+owner.homeDir+"/n5_mkbootimg --kernel "+owner.homeDir+"/zip/kernel/zImage"+" --ramdisk "+owner.homeDir+"/boot.img-ramdisk.gz"+" --cmdline \\\"$(cat "+owner.homeDir+"/boot.img-cmdline)\\\"" +" --base 0x$(cat " +owner.homeDir+"/boot.img-base)" +" --pagesize 2048 --ramdisk_offset 0x02900000 --tags_offset 0x02700000 --output "+owner.homeDir+"/newboot.img"+" > "+ owner.homeDir+"/createnewboot.sh"+"\n";
                }
                else {
                    // For other devices, printf "%d" reads the pagesize text as hex and passes it
                    // on as a decimal number, while the base is passed as read.
                    command="echo "+owner.homeDir+"/evo_mkbootimg --kernel "+owner.homeDir+"/zip/kernel/zImage"+" --ramdisk "+owner.homeDir+"/boot.img-ramdisk.gz"+" --cmdline \\\"$(cat "+owner.homeDir+"/boot.img-cmdline)\\\"" +" --base $(cat " +owner.homeDir+"/boot.img-base)" +" --pagesize $(printf \"%d\" 0x$(cat "+owner.homeDir+"/boot.img-pagesize))" +" --output "+owner.homeDir+"/newboot.img"+" > "+ owner.homeDir+"/createnewboot.sh"+"\n";
                }
                taskMessage="Creating new boot image script...";
                if (owner.debugEnabled) {
                    Log.v("FlashImageGUI", "Create new boot image script executed " + command);
                }
                // These writes are not flushed one by one. They are pushed out by the flush after
                // the final command.
                publishProgress(kernelProgressIncrement);
                outputStream.write(command.getBytes());
                Thread.sleep(2000);
                // The script is made executable and run with sh, which writes homeDir/newboot.img
                // for the final copy.
                command="chmod 755 "+owner.homeDir+"/createnewboot.sh"+"\n";
                taskMessage="Setting new boot image creation script permissions to executable...";
                if (owner.debugEnabled) {
                    Log.v("FlashImageGUI", "chmod executed: " + command);
                }
                publishProgress(kernelProgressIncrement);
                outputStream.write(command.getBytes());
                Thread.sleep(1000);
                command="sh "+owner.homeDir+"/createnewboot.sh"+"\n";
                taskMessage="Executing new boot image creation script...";
                if (owner.debugEnabled) {
                    Log.v("FlashImageGUI", "Execute create new boot image script: " + command);
                }
                publishProgress(kernelProgressIncrement);
                outputStream.write(command.getBytes());
                Thread.sleep(4000);
                if (owner.debugEnabled) {
                    File newBootImg = new File(owner.homeDir + "/newboot.img");
                    Log.v("FlashImageGUI", "Createnewboot.sh created " + owner.homeDir + "/newboot.img" + " successfully? " + newBootImg.exists());
                }
                // exec replaces the shell with cat. When the copy ends the process exits and its
                // output closes, which is what lets the read loop below finish.
                command="exec /system/bin/cat "+owner.homeDir+"/newboot.img > "+bootPartition+"\n";
                taskMessage="Copying the new boot.img to the boot partition...";
            }
            else if (owner.zipMode == 1) {
                // zipMode 1 writes the boot image from the zip as is, with no unpack or repack.
                command="exec /system/bin/cat "+shellQuote(owner.homeDir+"/zip/"+owner.bootImagePath)+" > "+bootPartition+"\n";
                taskMessage="Copying " + owner.bootImagePath + " to the boot partition...";
            }

            if (owner.debugEnabled) {
                Log.v("FlashImageGUI", command);
            }
            // This last publish is the final kernel step in both modes, and in zipMode 1 it is the
            // only one.
            publishProgress(kernelProgressIncrement);
            outputStream.write(command.getBytes());
            // After this flush nothing more is written, and the read below waits for the shell to
            // end.
            Thread.sleep(3000);
            outputStream.flush();

            // Only stdout is collected, after every command has been sent. readLine returns null
            // once the shell has exited.
            StringBuffer output = new StringBuffer();

            try {
                // A read error is logged and the text gathered so far is kept.
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

                String line = "";
                while ((line = reader.readLine())!= null) {
                    output.append(line + "\n");
                }

            } catch (Exception e) {
                Log.e("FlashImageGUI", e.getMessage());
            }


            // extraResultInfo is filled before flashImage returns, so it is set by the time
            // onPostExecute shows the result.
            owner.extraResultInfo = output.toString();
            Log.v("FlashImageGUI", "GN Flash Output: " + owner.extraResultInfo);


        }
        catch (Exception e) {
            // Any exception from the shell or a sleep yields "Failed". Otherwise the success
            // string is returned; the command output is only stored in extraResultInfo and logged.
            Log.e("FlashImageGUI", "flash_image failed: ",e);
            return "Failed";
        }

        return owner.getString(R.string.GAESuccess);

    }

    /**
     * Wraps the value in single quotes and turns each embedded ' into '\'' (close, escaped quote,
     * reopen). For example, it's becomes 'it'\''s'.
     */
    private static String shellQuote(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }

    /**
     * Matches only a segment that is exactly "..". Empty segments from leading or doubled slashes
     * do not count.
     */
    private static boolean hasParentSegment(String path) {
        // For example, "system/../etc/x" splits into system, .., etc and x, and the method returns
        // true at the second segment.
        for (String segment : path.split("/")) {
            if (segment.equals("..")) {
                return true;
            }
        }
        return false;
    }
}
