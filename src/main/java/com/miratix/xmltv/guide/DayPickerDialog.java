/*
 * Shows a wheel of days built by DayArrayAdapter and starts it on the given day by asking the
 * adapter for that day's index. OK reads the wheel's current item back through the same adapter,
 * passes that day to the listener if one is set, then dismisses. Cancel only dismisses. The
 * listener is read at click time, so it may be set at any point before OK is pressed.
 */
package com.miratix.xmltv.guide;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.miratix.xmltv.guide.adapter.DayArrayAdapter;

import java.util.Calendar;

import kankan.wheel.widget.WheelView;

/**
 * Lets the user pick a day on a wheel centred on the given day. OK hands the picked day to the
 * listener and closes; Cancel only closes.
 */
public class DayPickerDialog extends Dialog {

	public interface OnDaySelectedListener {
		void daySelected(Calendar date);
	}

	/**
	 * Read only when OK is clicked; while it is null the picked day is dropped and the dialog
	 * still closes.
	 */
	private OnDaySelectedListener mListener;

	public DayPickerDialog(Context context, Calendar day, int language) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_day_picker);

		final DayArrayAdapter adapter = new DayArrayAdapter(context, day, language);
		final WheelView wheel = (WheelView) findViewById(R.id.wheel_day);
		wheel.setViewAdapter(adapter);
		// Without this the wheel would open at its first item rather than on the given day.
		wheel.setCurrentItem(adapter.getIndex(day));

		findViewById(R.id.dialog_day_picker_ok_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null)
					mListener.daySelected(adapter.getItemDay(wheel.getCurrentItem()));
				dismiss();
			}
		});
		findViewById(R.id.dialog_day_picker_cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void setOnDaySelectedListener(OnDaySelectedListener listener) {
		mListener = listener;
	}
}
