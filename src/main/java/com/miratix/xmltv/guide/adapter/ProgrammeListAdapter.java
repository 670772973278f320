/*
 * Builds one row view per Programme, showing its start time, first title and first subtitle, and
 * passes row taps on to an OnItemClickListener along with the programme for that row. The
 * expandable day adapter creates one of these for each channel row and calls getView itself, so
 * the screen width given here sizes the text. The listener is read only when a tap happens, so it
 * may be set at any time before then; with no listener set, taps do nothing.
 */
package com.miratix.xmltv.guide.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.miratix.xmltv.Programme;
import com.miratix.xmltv.guide.R;

import java.util.List;

public class ProgrammeListAdapter extends ArrayAdapter<Programme> {
	private LayoutInflater mInflater;
	private int mScreenWidth;
	private OnItemClickListener mOnItemClickListener;

	public ProgrammeListAdapter(Context context,
			List<Programme> programmes, int w) {
		super(context, 0, programmes);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mScreenWidth = w;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			// Inflated without a parent. The click listener is attached only here, so it stays
			// bound to the position this view was first created for.
			v = mInflater.inflate(
					R.layout.programmes_group_by_day_list_programme_item, null);
			final int p = position;
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnItemClickListener != null) {
						mOnItemClickListener.onClick(getItem(p), v);
					}
				}
			});
		}

		Programme p = getItem(position);
		// Half of the width given to the constructor: a width of 1080 gives 540 pixels for both
		// the title and the subtitle.
		int CurrentWidth = mScreenWidth * 5/10;

		if (p.start != null) {
			TextView timeTextView = (TextView) v.findViewById(R.id.timeline_text);
			// Shows the start time as a 24-hour clock with two digits for each field.
			timeTextView.setText(DateFormat.format("kk:mm", p.start.date));
		}
		
		if (p.titles != null && p.titles.size() !=0 ) {
			TextView titleTextView = (TextView) v.findViewById(R.id.title_text);
			titleTextView.setWidth(CurrentWidth);
			titleTextView.setText(p.titles.get(0).value);
		}

		if (p.subTitles != null && p.subTitles.size() != 0 ) {
			TextView subtitleTextView = (TextView) v.findViewById(R.id.subtitle_text);
			subtitleTextView.setWidth(CurrentWidth);
			subtitleTextView.setText(p.subTitles.get(0).value);
			subtitleTextView.setVisibility(View.VISIBLE);
		}

		return v;
	}

	public interface OnItemClickListener {

		public void onClick(Programme p, View view);

	}
}
