/*
 * Shows one channel's programmes as rows of start time, title and subtitle. The row at
 * selected_pos gets the pressed-action-bar colour behind its time and title. The position passed
 * to the constructor is the first selection. Because selected_pos is public, callers can move it,
 * and a row shows the change the next time getView runs for it. Each row is a
 * ProgrammesByChannelViewGroup, created once and then reused through convertView.
 */
package com.miratix.xmltv.guide.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.miratix.xmltv.Programme;
import com.miratix.xmltv.guide.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public class ProgrammesByChannelAdapter extends ArrayAdapter<Programme> {
	private ArrayList<Programme> mProgrammes;
	public int selectedListItem = -1;
	public int selected_pos = 0;
	private int mScreenWidth = 0;

	/**
	 * Background colour for the time and title of the row at selected_pos.
	 */
	public int color;
	public int normalColor;

	public ProgrammesByChannelAdapter(Context context,
			int textViewResourceId, ArrayList<Programme> arr_programmes, int position,int screenWidth) {
		super(context, textViewResourceId, arr_programmes);
		color = context.getResources().getColor(
				R.color.actionbar_background_item_pressed_start);
		normalColor = context.getResources().getColor(
				R.color.actionbar_text);
		this.mProgrammes = arr_programmes;
		Log.e("tvonhand",
				"ProgrammesByChannelAdapter init position :" + position);
		selected_pos = position;
		mScreenWidth = screenWidth;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Titles and subtitles get 80% of the screen width: 1080 gives 864 pixels.
		int width = mScreenWidth*8/10;
		ProgrammesByChannelViewGroup programView = ((ProgrammesByChannelViewGroup) convertView);
		if (programView == null) {
			programView = new ProgrammesByChannelViewGroup(this.getContext());
		}

		if (mProgrammes != null && mProgrammes.size() != 0) {
			Programme p = mProgrammes.get(position);
			if (p != null) {
				if (p.start != null) {
					// "00" pads each field to two digits, so hour 7 and minute 5 become "07:05".
					NumberFormat format = new DecimalFormat("00");
	        		String strtimeline = format.format(p.start.hour) + ":"
	        				+ format.format(p.start.minute);		
					programView.programmesbychannel_timeline.setText(strtimeline);
				}
				
				if (p.titles != null && p.titles.size() > 0){
					programView.programmesbychannel_title.setText(p.titles.get(0).value);
					programView.programmesbychannel_title.setWidth(width);
					}
				if (p.subTitles != null && p.subTitles.size() > 0){
					programView.programmesbychannel_subTitle.setText(p.subTitles.get(0).value);
					programView.programmesbychannel_subTitle.setVisibility(View.VISIBLE);
					programView.programmesbychannel_subTitle.setWidth(width);
					} else {
						programView.programmesbychannel_subTitle.setText("");
						// Unlike GONE, INVISIBLE keeps the subtitle's space in the layout. The
						// text is cleared so a reused row shows nothing of the previous subtitle.
						programView.programmesbychannel_subTitle.setVisibility(View.INVISIBLE);
					}
			}
			// Both branches set the background, so a reused row that was once selected goes back
			// to transparent.
			if (position == selected_pos) {

				Log.e("tvonhand", "ProgrammesBychannel position :" + position);

				programView.programmesbychannel_timeline
						.setBackgroundColor(color);
				programView.programmesbychannel_title
						.setBackgroundColor(color);
			} else {
				programView.programmesbychannel_timeline
						.setBackgroundColor(Color.TRANSPARENT);
				programView.programmesbychannel_title
						.setBackgroundColor(Color.TRANSPARENT);
			}

		}
	return programView;
	}
}
