/*
 * Runs as an AsyncTask. First onPrepare runs on the UI thread. A worker thread then streams the
 * file into the app's cache folder, publishing the running byte count after each chunk. Back on
 * the UI thread, the package installer is started on the saved file. A worker failure reaches the
 * UI thread as a null result plus the text in mError, and every listener call arrives on the UI
 * thread.
 */
package com.miratix.xmltv.guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.miratix.xmltv.guide.listener.DownloadTaskListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads a package, reporting the bytes received so far, then opens the package installer on
 * it. Any failure is handed to the listener's onError.
 */
public class DownloadTask extends AsyncTask<String, Integer, File> {
	private Context mContext;
	private String mUrl;
	private DownloadTaskListener mListener;
	/**
	 * Written in doInBackground and read in onPostExecute, which AsyncTask runs after it.
	 */
	private String mError;

	public DownloadTask(Context context, String url, DownloadTaskListener listener) {
		mContext = context;
		mUrl = url;
		mListener = listener;
	}

	@Override
	protected void onPreExecute() {
		mListener.onPrepare();
	}

	@Override
	protected File doInBackground(String... params) {
		try {
			// External cache first, falling back to internal cache when external storage gives no
			// folder.
			File dir = mContext.getExternalCacheDir();
			if (dir == null)
				dir = mContext.getCacheDir();
			// The saved file takes the URL's last path segment as its name, e.g. a URL ending in
			// /app.apk saves as app.apk.
			File file = new File(dir, Uri.parse(mUrl).getLastPathSegment());
			InputStream in = new URL(mUrl).openStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int total = 0;
				int count;
				// Cancelling stops the loop between chunks rather than in the middle of one.
				while ((count = in.read(buffer)) != -1 && !isCancelled()) {
					out.write(buffer, 0, count);
					total += count;
					// Running total, not the chunk size: two full 8192-byte reads publish 8192 and
					// then 16384.
					publishProgress(total);
				}
			} finally {
				in.close();
				out.close();
			}
			return file;
		} catch (Exception e) {
			mError = e.toString();
			return null;
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		mListener.onProgressUpdate(values[0]);
	}

	@Override
	protected void onPostExecute(File file) {
		// The result is null only when doInBackground caught an exception and set mError.
		if (file == null) {
			mListener.onError(mError);
			return;
		}
		// The download is reported finished before the installer is tried, so a later failure
		// follows this call. onFinish comes only when the installer started.
		mListener.onDownloadFinish();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		try {
			// For an activity, the installer's return reaches its onActivityResult.
			if (mContext instanceof Activity)
				((Activity) mContext).startActivityForResult(intent, 0);
			else
				mContext.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} catch (Exception e) {
			// A failure to start the installer goes to onError even though onDownloadFinish was
			// already called.
			mListener.onError(e.toString());
			return;
		}
		mListener.onFinish();
	}
}
