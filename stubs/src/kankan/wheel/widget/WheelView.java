/*
 * Unlike the library's wheel, a View that draws and drag-scrolls its items, this stub is a
 * ScrollView of adapter views.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import kankan.wheel.widget.adapters.WheelViewAdapter;

/**
 * Stand-in for the wheel widget library, written from its callers: a vertical list of the
 * adapter's items; tapping an item makes it the current one, which is marked and scrolled to the
 * middle.
 */
public class WheelView extends ScrollView {
	private LinearLayout mItems;
	private WheelViewAdapter mAdapter;
	private int mCurrentItem;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mItems = new LinearLayout(context);
		mItems.setOrientation(LinearLayout.VERTICAL);
		addView(mItems);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		mAdapter = adapter;
		buildItems();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	/**
	 * Unlike the library, this stores an out-of-range index too.
	 */
	public void setCurrentItem(int index) {
		mCurrentItem = index;
		markCurrentItem();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The adapter's texts may have changed since the last time the wheel was shown.
		buildItems();
	}

	private void buildItems() {
		mItems.removeAllViews();
		if (mAdapter == null)
			return;
		for (int i = 0; i < mAdapter.getItemsCount(); i++) {
			final int index = i;
			View item = mAdapter.getItem(i, null, mItems);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setCurrentItem(index);
				}
			});
			mItems.addView(item);
		}
		markCurrentItem();
	}

	private void markCurrentItem() {
		for (int i = 0; i < mItems.getChildCount(); i++) {
			mItems.getChildAt(i).setBackgroundColor(i == mCurrentItem ? 0xFFB0D0FF : Color.TRANSPARENT);
		}
		post(new Runnable() {
			@Override
			public void run() {
				View item = mItems.getChildAt(mCurrentItem);
				if (item != null)
					scrollTo(0, item.getTop() - (getHeight() - item.getHeight()) / 2);
			}
		});
	}
}
