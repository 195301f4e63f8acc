/*
 * Checks in the background whether a newer app version is published, showing a cancelable progress
 * dialog while it runs. onPreExecute creates and shows the owner's dialog; doInBackground
 * downloads the owner's update URL and parses its first line as a version code; onPostExecute
 * dismisses the dialog, clears owner.zipTask and shows dialog 9 when the fetched code is higher.
 * The task shares the owner's flashProgressDialog and zipTask fields.
 */
package com.solmeno.flashimagegui;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;

final class UpdateCheckTask extends AsyncTask<Object, Object, Object> {
	UpdateCheckTask(FlashImageGUI owner) {
		super();
		this.owner = owner;
	}

	@Override
	protected final Object doInBackground(final Object[] params) {
		return fetchLatestVersion();
	}

	@Override
	protected final void onPostExecute(final Object result) {
		// The cast cannot fail or unbox null, because fetchLatestVersion boxes a plain int.
		Integer newVersion = ((Integer) result);
		try {
		    // Errors while dismissing are swallowed so the rest of the method still runs.
		    if ((owner.flashProgressDialog != null) && owner.flashProgressDialog.isShowing()) {
		        owner.flashProgressDialog.dismiss();
		    }
		} catch (final Exception e) {
		}

		owner.zipTask = null;

		if (!isCancelled()) {
		    // skip the comparison when the current version is unknown (0)
		    if ((FlashImageGUI.appVersionCode != 0) && (newVersion > FlashImageGUI.appVersionCode)) {
		        // A failed fetch returns 0, which never beats a positive current code; fetched 12
		        // against current 11 logs and shows dialog 9.
		        if (owner.debugEnabled)
		            Log.d("FlashImageGUI", "newVersion: " + newVersion + " is greater than curVersion: " + FlashImageGUI.appVersionCode);

                try {
                    owner.showDialog(9);
                } catch (final Exception e) {
                }

            }
		}
	}

	@Override
	protected final void onProgressUpdate(final Object[] values) {
		// Not needed for this progress dialog.
	}

	@Override
	protected final void onPreExecute() {

	    owner.flashProgressDialog = new ProgressDialog(owner);
		owner.flashProgressDialog.setMessage(owner.getString(R.string.checkAppUpdateMessage));
        // No cancel listener is attached, so cancelling hides only the dialog and the fetch keeps
        // running.
        owner.flashProgressDialog.setCancelable(true);
        owner.flashProgressDialog.show();

	}

	private Integer fetchLatestVersion() {

	    int result = 0;

	    try {
	        final URL url = new URL(owner.getString(R.string.checkAppUpdateURL));
	        final URLConnection conn = url.openConnection();
	        // Each limit is 4000 ms; expiry raises SocketTimeoutException, caught below.
	        conn.setConnectTimeout(4000);
	        conn.setReadTimeout(4000);
	        final InputStream is = conn.getInputStream();
	        final BufferedInputStream bis = new BufferedInputStream(is);

            final ByteArrayBuffer baf = new ByteArrayBuffer(50);

            int current;
            while ((current = bis.read()) != -1) {
                baf.append((byte) current);
            }
            bis.close();
            // Decodes with the platform default charset.
            final String s = new String(baf.toByteArray());
            if (owner.debugEnabled)
                Log.d("FlashImageGUI", "s: " + s);
            final String[] split = s.split("\n");
            if (owner.debugEnabled)
                Log.d("FlashImageGUI", "split0 " + split[0]);
            // Only the first line counts, so "12\nnotes" gives 12; non-numeric text throws and
            // leaves result at 0.
            result = (Integer.valueOf(split[0]));
            if (owner.debugEnabled)
                Log.d("FlashImageGUI", "newVersion: " + result);
        } catch (final FileNotFoundException fnfe) {
            // Every failure path logs regardless of debugEnabled and falls through to return 0.
            Log.d("FlashImageGUI", "FileNotFoundException in checkAppUpdate: " + fnfe);
        } catch (final SocketTimeoutException ste) {
            Log.d("FlashImageGUI", "SocketTimeoutException in checkAppUpdate: " + ste);
        } catch (final ConnectException ce) {
            Log.d("FlashImageGUI", "ConnectException in checkAppUpdate: " + ce);
        } catch (final Exception e) {
            Log.d("FlashImageGUI", "Exception : " + e);
        }
        return result;
    }
	
	private final FlashImageGUI owner;
}
