/*
 * Supplies a 29-item day wheel centred on the given calendar, with index 14 as that day and each
 * other index an offset from -14 to +14 days. getItem draws a weekday and a date for each item.
 * getItemDay and getIndex convert between wheel index and Calendar using the same offset.
 */
package com.miratix.xmltv.guide.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miratix.xmltv.business.Utility;
import com.miratix.xmltv.guide.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class DayArrayAdapter extends AbstractWheelTextAdapter {
	/**
	 * 28 gives 29 items (getItemsCount adds one) and a centre index of 28 / 2 = 14.
	 */
	private final int daysCount = 28;
	Calendar calendar;
	private int mLanguage;

	/**
	 * Indexed by Date.getDay(), where 0 is Sunday; used for every language except LANG_EN.
	 */
	private String[] mDayOfWeek = {"CN", "T2", "T3", "T4", "T5", "T6", "T7"};
	
	public DayArrayAdapter(Context context, Calendar calendar, int language) {
		// NO_RESOURCE with getItemText returning "" leaves the text to getItem, which fills both
		// text views itself.
		super(context, R.layout.wheel_day_item, NO_RESOURCE);
		this.calendar = calendar;
		this.mLanguage = language;
		setItemTextResource(R.id.monthday);
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		// Index 0 gives -14 days, index 14 gives 0 and index 28 gives +14.
		int currentDay = index - daysCount / 2;
		// Cloned so the shared base calendar is never shifted.
		Calendar newCalendar = (Calendar)calendar.clone();
		newCalendar.add(Calendar.DAY_OF_YEAR, currentDay);
		View view = super.getItem(index, cachedView, parent);
		
		TextView weekday = (TextView) view.findViewById(R.id.weekday);
		// The centre item leaves the weekday blank and shows the "today" string below in blue.
		if (currentDay == 0) {
			weekday.setText("");
		} else {
			String day = null;
			if (mLanguage == Utility.LANG_EN) {
				SimpleDateFormat sdf = new SimpleDateFormat("EEE");
				day = sdf.format(newCalendar.getTime());
			} else {
				day = mDayOfWeek[newCalendar.getTime().getDay()];
			}
			weekday.setText(day);
		}
		
    	TextView monthday = (TextView) view.findViewById(R.id.monthday);
    	if (currentDay == 0) {
            monthday.setText(context.getResources().getString(R.string.today));
    		monthday.setTextColor(0xFF0000F0);
    	} else {
			DateFormat sdf = null;
			if (mLanguage == Utility.LANG_EN)
				sdf = new SimpleDateFormat("MMM d");
			else
				sdf = new SimpleDateFormat("d/MMM");
    		monthday.setText(sdf.format(newCalendar.getTime()));
        	monthday.setTextColor(0xFF111111);
    	}

        return view;
	}
	
	@Override
	public int getItemsCount() {
		return daysCount+1;
	}

	@Override
	protected CharSequence getItemText(int index) {
		return "";
	}
	
	public Calendar getItemDay(int i) {
		// Indices outside 0..28 return null instead of a date.
		if (i < 0 || i > daysCount)
			return null;
		
		int currentDay = i - daysCount / 2;
		Calendar newCalendar = (Calendar)calendar.clone();
		newCalendar.add(Calendar.DAY_OF_YEAR, currentDay);
		return newCalendar;
	}
	
	public int getIndex(Calendar c) {
		// The day of the year is compared, and the days of each year between are counted, so the
		// window runs on over New Year. A day outside the 29-day window falls back to index 0.
		int i = c.get(Calendar.DAY_OF_YEAR) - calendar.get(Calendar.DAY_OF_YEAR);
		Calendar year = (Calendar)calendar.clone();
		while (year.get(Calendar.YEAR) < c.get(Calendar.YEAR)) {
			i += year.getActualMaximum(Calendar.DAY_OF_YEAR);
			year.add(Calendar.YEAR, 1);
		}
		while (year.get(Calendar.YEAR) > c.get(Calendar.YEAR)) {
			year.add(Calendar.YEAR, -1);
			i -= year.getActualMaximum(Calendar.DAY_OF_YEAR);
		}
		// For example, base day 360 and a target of day 5 in the next, 365-day year give 5 - 360 +
		// 365 = 10, then 10 + 14 = 24.
		i += daysCount / 2;
		if (i < 0 || i > daysCount) {
			i = 0;
		}
		return i;
	}
}
