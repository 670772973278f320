/*
 * Each load call makes a LoadTask, which tags the view with itself when built and fetches the
 * bitmap through DataManager on the shared thread pool. Back on the UI thread, it sets the bitmap
 * only if it is still the view's tag. Whether a channel id was given picks the channel or the
 * programme fetch. Loads run in parallel and may finish in any order, which the tag check makes
 * harmless.
 */
package com.miratix.xmltv.guide.utility;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.miratix.xmltv.TvDataException;
import com.miratix.xmltv.guide.content.DataManager;

/**
 * Loads channel icons and programme pictures through DataManager off the UI thread, then sets
 * them on the view. Each view is tagged with its latest request, and only that request's
 * result is set, so a recycled list row never ends with an earlier row's image.
 */
public class BitmapLoader {

	public void loadChannelImage(String channelId, String src, ImageView view) {
		// THREAD_POOL_EXECUTOR lets icons load side by side instead of one after another on
		// AsyncTask's serial default.
		new LoadTask(channelId, null, src, view).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/** type is the picture size the service gives, e.g. "small" or "big". */
	public void loadProgrammeImage(String type, String src, ImageView view) {
		// A null channel id is what sends doInBackground to the programme fetch.
		new LoadTask(null, type, src, view).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private static class LoadTask extends AsyncTask<Void, Void, Bitmap> {
		private final String mChannelId;
		private final String mType;
		private final String mSrc;
		private final ImageView mView;

		LoadTask(String channelId, String type, String src, ImageView view) {
			mChannelId = channelId;
			mType = type;
			mSrc = src;
			mView = view;
			// Tagging in the constructor, on the caller's thread, overrides any earlier task's
			// claim on the view before this task runs.
			view.setTag(this);
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			try {
				// A non-null channel id picks the channel fetch; otherwise type and src go to the
				// programme fetch.
				if (mChannelId != null)
					return DataManager.getChannelBitmap(mChannelId, mSrc);
				return DataManager.getProgrammeBitmap(mType, mSrc);
			} catch (TvDataException e) {
				Log.e("tvonhand", "Error loading image " + mSrc, e);
				// A failed load returns null, which onPostExecute still sets on the view, clearing
				// the image it showed before.
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// Identity check: if a newer task on the same view has replaced the tag, this result
			// is dropped.
			if (mView.getTag() == this)
				mView.setImageBitmap(bitmap);
		}
	}
}
