/*
 * Declares fewer methods than the library's interface.
 */
package kankan.wheel.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the wheel widget library, written from its callers: the items a WheelView shows.
 */
public interface WheelViewAdapter {
	int getItemsCount();

	View getItem(int index, View convertView, ViewGroup parent);
}
