/*
 * Builds a popup of text rows below an anchor view through one of two factories, each tied to one
 * listener kind: filter popups pass back a Tag, list popups an Integer index. A row click closes
 * the popup, checks the listener's runtime type and casts the stored value to match. The result of
 * the filter factory must be checked for null before show is called.
 */
package com.miratix.xmltv.guide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.miratix.xmltv.Tag;
import com.miratix.xmltv.guide.content.DataManager;

import java.util.ArrayList;

/**
 * A popup list of actions shown below a view. A click closes the popup and hands the item to the
 * listener: the tag (null for no filter) or the item's index.
 */
public class QuickAction extends PopupWindow {

	public interface FilterQuickActionItemOnClickListener {
		void onClick(Tag tag);
	}

	public interface ListQuickActionItemOnClickListener {
		void onClick(int index);
	}

	private View mAnchor;
	private LinearLayout mTracks;
	/**
	 * Held as Object because it is one of two unrelated interfaces; addItem tells them apart with
	 * instanceof.
	 */
	private Object mListener;

	/**
	 * Private, so only the factories create popups, and each factory pairs its listener kind with
	 * values of the matching type.
	 */
	private QuickAction(Context context, View anchor, Object listener) {
		super(context);
		mAnchor = anchor;
		mListener = listener;
		View root = LayoutInflater.from(context).inflate(R.layout.quickaction_popup, null);
		mTracks = (LinearLayout) root.findViewById(R.id.tracks);
		setContentView(root);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable and outside-touchable let the back key or a touch outside close the popup.
		setFocusable(true);
		setOutsideTouchable(true);
	}

	/** "No filter" then each tag; null when there are no tags. */
	public static QuickAction createFilterQuickAction(Context context, View anchor,
			FilterQuickActionItemOnClickListener listener) {
		ArrayList<Tag> tags = DataManager.getAllTags();
		// With no tags no popup is built, so callers get null and must not call show.
		if (tags == null || tags.isEmpty())
			return null;
		QuickAction quickAction = new QuickAction(context, anchor, listener);
		// The first row carries a null tag, which the listener receives as the no-filter choice.
		quickAction.addItem(context.getString(R.string.quickaction_nofilter), null);
		for (Tag tag : tags) {
			quickAction.addItem(tag.value, tag);
		}
		return quickAction;
	}

	/** Type 0: share, alarm, search similar for a programme; type 1: play, download for a clip. */
	public static QuickAction createListQuickAction(Context context, View anchor, int type,
			ListQuickActionItemOnClickListener listener) {
		// Any type other than 0 gets the clip actions. The index passed back is the array
		// position, e.g. download is 1.
		int[] texts = type == 0
				? new int[] { R.string.quickaction_share, R.string.quickaction_alarm, R.string.quickaction_other }
				: new int[] { R.string.quickaction_play, R.string.quickaction_download };
		QuickAction quickAction = new QuickAction(context, anchor, listener);
		for (int i = 0; i < texts.length; i++) {
			// i is boxed to Integer here, which matches the cast in addItem.
			quickAction.addItem(context.getString(texts[i]), i);
		}
		return quickAction;
	}

	private void addItem(String text, final Object value) {
		// Inflated against mTracks but not attached, so the row gets the container's layout
		// params; addView below attaches it.
		TextView item = (TextView) LayoutInflater.from(mTracks.getContext())
				.inflate(R.layout.quickaction_item, mTracks, false);
		item.setText(text);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is always closed before the listener runs, whichever item was clicked.
				dismiss();
				if (mListener instanceof FilterQuickActionItemOnClickListener)
					((FilterQuickActionItemOnClickListener) mListener).onClick((Tag) value);
				else
					((ListQuickActionItemOnClickListener) mListener).onClick((Integer) value);
			}
		});
		mTracks.addView(item);
	}

	public void show() {
		showAsDropDown(mAnchor);
	}
}
