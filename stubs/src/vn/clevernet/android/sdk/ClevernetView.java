package vn.clevernet.android.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the Clevernet ad SDK, written from its callers: a plain empty view that loads no
 * ads and so never calls a listener.
 */
public class ClevernetView extends View {

	public interface ClevernetViewCallbackListener {
		void onError(Exception e);

		void onIllegalHttpStatusCode(int statusCode, String message);

		void onLoaded(boolean loaded, ClevernetView view);
	}

	public ClevernetView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
