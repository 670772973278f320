/*
 * Both showDialog forms build through createBuilder, add their buttons and show the dialog at
 * once, so they must be called on the UI thread. The dialogs stay cancelable, so the back key
 * closes them without any listener call.
 */
package com.miratix.xmltv.guide.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.miratix.xmltv.guide.R;
import com.miratix.xmltv.guide.listener.DialogListener;

/**
 * Message dialogs whose buttons are reported to a DialogListener, which may be null.
 */
public class DialogHelper {

	/** Two buttons: positive and negative. */
	public static void showDialog(Context context, final DialogListener listener, String title,
			String message, String positive, String negative) {
		AlertDialog.Builder builder = createBuilder(context, title, message);
		builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// A null listener is allowed; the click then only closes the dialog.
				if (listener != null)
					listener.onPositiveButtonClicked();
			}
		});
		builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null)
					listener.onNegativeButtonClicked();
			}
		});
		builder.show();
	}

	/** One OK button, reported as the neutral button. */
	public static void showDialog(Context context, final DialogListener listener, String title,
			String message) {
		AlertDialog.Builder builder = createBuilder(context, title, message);
		// The label is always the R.string.OK resource; callers cannot choose it.
		builder.setNeutralButton(R.string.OK, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null)
					listener.onNeutralButtonClicked();
			}
		});
		builder.show();
	}

	private static AlertDialog.Builder createBuilder(Context context, String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// A null title leaves the dialog without one, while the message is set even when null.
		if (title != null)
			builder.setTitle(title);
		builder.setMessage(message);
		return builder;
	}
}
