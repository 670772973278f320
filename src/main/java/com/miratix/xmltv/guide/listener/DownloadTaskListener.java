/*
 * All calls arrive on the UI thread, and progress is a running byte total rather than a
 * percentage.
 */
package com.miratix.xmltv.guide.listener;

/**
 * Hears a DownloadTask: onPrepare, onProgressUpdate with the bytes so far, onDownloadFinish,
 * then onFinish; or onError with a message.
 */
public interface DownloadTaskListener {
	void onPrepare();

	void onProgressUpdate(int progress);

	void onDownloadFinish();

	void onFinish();

	void onError(String error);
}
