/*
 * Every method builds an AlertDialog.Builder on the calling thread and hands it to show, which
 * runs builder.show() through runOnUiThread, so the methods may be called from any thread.
 * Question dialogs cannot be cancelled, so the user must press a button and the matching callback
 * of the given interface runs. handleError alone stays cancelable and reports nothing back.
 */
package com.miratix.xmltv.guide.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.miratix.xmltv.guide.R;

/**
 * Error and question dialogs. They are shown on the activity's UI thread, since some callers
 * run on a loading thread.
 */
public class ErrorHandler {

	/**
	 * Answer to handleYesNoQuestion; callbacks run on the UI thread.
	 */
	public interface PostYesNoQuestion {
		void yes();

		void no();
	}

	/**
	 * Answer to handleChooseNetwork: yes for Wi-Fi, carrier for mobile data, or cancel.
	 */
	public interface PostHandleChooseNetwork {
		void yes();

		void carrier();

		void cancel();
	}

	/**
	 * Answer to handleLoadingError; this class only reports the choice, and retrying is up to the
	 * implementer.
	 */
	public interface PostErrorHandler {
		void retry();

		void cancel();
	}

	/**
	 * Answer to handleQuit, which offers no other button and cannot be cancelled.
	 */
	public interface PostQuit {
		void quit();
	}

	/** The message with an OK button. */
	public static void handleError(Activity activity, String message) {
		// OK has a null listener, so it only closes the dialog, as do the back key and an outside
		// touch.
		show(activity, new AlertDialog.Builder(activity).setMessage(message)
				.setPositiveButton(R.string.OK, null));
	}

	/**
	 * yesTextRes and noTextRes are string resource ids for the labels, not text.
	 */
	public static void handleYesNoQuestion(Activity activity, String message, int yesTextRes,
			int noTextRes, final PostYesNoQuestion post) {
		// post is called without a null check, so it must not be null.
		show(activity, new AlertDialog.Builder(activity).setMessage(message).setCancelable(false)
				.setPositiveButton(yesTextRes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						post.yes();
					}
				}).setNegativeButton(noTextRes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						post.no();
					}
				}));
	}

	/** Wi-Fi settings (yes), mobile data (carrier) or cancel. */
	public static void handleChooseNetwork(Activity activity, String message,
			final PostHandleChooseNetwork post) {
		// Wi-Fi, mobile data and cancel sit on the positive, neutral and negative buttons in that
		// order.
		show(activity, new AlertDialog.Builder(activity).setMessage(message).setCancelable(false)
				.setPositiveButton(R.string.USE_WIFI, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						post.yes();
					}
				}).setNeutralButton(R.string.USE_3G, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						post.carrier();
					}
				}).setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						post.cancel();
					}
				}));
	}

	public static void handleLoadingError(Activity activity, String message,
			final PostErrorHandler post) {
		show(activity, new AlertDialog.Builder(activity).setMessage(message).setCancelable(false)
				.setPositiveButton(R.string.alert_dlg_retry, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						post.retry();
					}
				}).setNegativeButton(R.string.alert_dlg_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						post.cancel();
					}
				}));
	}

	public static void handleQuit(Activity activity, String message, final PostQuit post) {
		show(activity, new AlertDialog.Builder(activity).setMessage(message).setCancelable(false)
				.setPositiveButton(R.string.quit, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						post.quit();
					}
				}));
	}

	private static void show(Activity activity, final AlertDialog.Builder builder) {
		// runOnUiThread shows the dialog at once when called on the UI thread and posts it
		// otherwise, so the dialog may appear after the method has returned.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				builder.show();
			}
		});
	}
}
