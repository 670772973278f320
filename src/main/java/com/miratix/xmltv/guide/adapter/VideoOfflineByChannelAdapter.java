/*
 * Builds one row per VideoOffline for a list view, showing its title and subtitle. getView reuses
 * a recycled row when given one, otherwise inflates a new one, then fills it from the list at the
 * given position.
 */
package com.miratix.xmltv.guide.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.miratix.xmltv.VideoOffline;
import com.miratix.xmltv.guide.R;

import java.util.ArrayList;

public class VideoOfflineByChannelAdapter extends ArrayAdapter<VideoOffline> {
	private ArrayList<VideoOffline> mVideoOfflines;

	public VideoOfflineByChannelAdapter(Context context, int textViewResourceId,
			ArrayList<VideoOffline> arr_VideoOfflines) {
		super(context, textViewResourceId, arr_VideoOfflines);
		// Keeps the same list object handed to ArrayAdapter, so getView reads the items the
		// adapter was built with.
		this.mVideoOfflines = arr_VideoOfflines;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A non-null convertView is a recycled row of this layout, so inflation is skipped and its
		// text views are overwritten below.
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.videooffline_element, null);
		}

		// With no data the row is returned as inflated or recycled, without setting any text.
		if (mVideoOfflines == null || mVideoOfflines.size() == 0)
			return view;
		VideoOffline video = mVideoOfflines.get(position);
		TextView title = (TextView) view.findViewById(R.id.title_video);
		TextView subtitle = (TextView) view.findViewById(R.id.subtitle_video);
		if (video != null) {
			title.setText(video.title);
			// A null subtitle shows "..." so a recycled row never keeps an earlier item's
			// subtitle.
			subtitle.setText(video.subtitle == null ? "..." : video.subtitle);
		}
		return view;
	}
}
