/*
 * Keeps a process-wide list of downloads, which AddDownload fills, each running on its own thread
 * and writing volatile progress fields. The screen wraps that same list in an adapter. While the
 * screen is resumed, it redraws the list every 500 ms on the UI thread from whatever the threads
 * have written. No callback goes from a download thread to the UI. Pausing or leaving the screen
 * stops only the redraw loop; downloads keep running.
 */
package com.miratix.xmltv.guide;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * Clip downloads: AddDownload starts one in the background, and the screen lists every download
 * of this run with its progress.
 */
public class DownloadActivity extends BaseActivity {
	public static String DOWNLOAD_PATH = "/sdcard/tvonhand/download";

	/**
	 * Static, so downloads outlive the activity. The adapter wraps this very list, so entries
	 * added later appear on the next refresh.
	 */
	private static ArrayList<Download> sDownloads = new ArrayList<Download>();

	private ArrayAdapter<Download> mAdapter;
	private Handler mHandler = new Handler();
	/**
	 * Reposts itself every 500 ms. onResume starts the loop and onPause removes it, so it only
	 * runs while the screen is visible.
	 */
	private Runnable mRefresh = new Runnable() {
		@Override
		public void run() {
			mAdapter.notifyDataSetChanged();
			mHandler.postDelayed(this, 500);
		}
	};

	/**
	 * The entry is listed before its thread starts, so it shows even if the download fails at
	 * once.
	 */
	public static void AddDownload(String url, String fileName) {
		Download download = new Download(url, new File(DOWNLOAD_PATH, fileName));
		sDownloads.add(download);
		download.start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_clip);
		mAdapter = new ArrayAdapter<Download>(this, 0, sDownloads) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = convertView;
				if (view == null)
					view = getLayoutInflater().inflate(R.layout.download_element, parent, false);
				Download download = getItem(position);
				((TextView) view.findViewById(R.id.download_title)).setText(download.file.getName());
				ProgressBar bar = (ProgressBar) view.findViewById(R.id.progress);
				// While size is still -1, max follows received and the bar shows full. With a
				// known size of 10000 and 2500 received it shows a quarter. If the server's size
				// is below what arrived, received becomes the max.
				bar.setMax(Math.max(download.size, download.received));
				bar.setProgress(download.received);
				// Whole kilobytes by integer division, e.g. 5000 bytes shows "4 KB". A completed
				// download shows the completed text instead, and a failed one shows its error.
				String status = download.received / 1024 + " KB";
				if (download.completed)
					status = getString(R.string.download_completed);
				else if (download.error != null)
					status = download.error;
				((TextView) view.findViewById(R.id.download_status)).setText(status);
				return view;
			}
		};
		((ListView) findViewById(R.id.lst_progress)).setAdapter(mAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mHandler.post(mRefresh);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mHandler.removeCallbacks(mRefresh);
	}

	/** One clip being written to its file; size is -1 while unknown. */
	static class Download extends Thread {
		final String url;
		final File file;
		/**
		 * All four progress fields are volatile because the download thread writes them and the UI
		 * thread reads them on each refresh. Size stays -1 when the server sends no length, since
		 * getContentLength returns -1 then.
		 */
		volatile int size = -1;
		volatile int received;
		volatile boolean completed;
		volatile String error;

		Download(String url, File file) {
			this.url = url;
			this.file = file;
		}

		@Override
		public void run() {
			try {
				// Creates the download folder first so that opening the output file does not fail
				// on a missing directory.
				file.getParentFile().mkdirs();
				URLConnection connection = new URL(url).openConnection();
				size = connection.getContentLength();
				InputStream in = connection.getInputStream();
				OutputStream out = new FileOutputStream(file);
				try {
					byte[] buffer = new byte[8192];
					int count;
					while ((count = in.read(buffer)) != -1) {
						out.write(buffer, 0, count);
						// Raised only after a chunk is written, so the count shown never runs
						// ahead of what is on disk.
						received += count;
					}
				} finally {
					// The finally block closes both streams whether the copy ends normally or
					// throws.
					in.close();
					out.close();
				}
				// Set only when the copy and both closes finished without an exception.
				completed = true;
			} catch (Exception e) {
				// Any failure, including one from a close, ends the thread with this text, which
				// the list then shows in place of the KB count.
				error = e.toString();
			}
		}
	}
}
