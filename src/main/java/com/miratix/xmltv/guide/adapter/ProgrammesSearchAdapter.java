/*
 * Shows search results as rows with a start time, first title, first subtitle and channel icon,
 * reusing the SearchViewGroup rows passed back as convertView. The channel id stored on each
 * programme is resolved through DataManager. The icon is fetched by a BitmapLoader that the
 * adapter owns for its whole lifetime, so the icon loads for every row go through one loader.
 */
package com.miratix.xmltv.guide.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.miratix.xmltv.Channel;
import com.miratix.xmltv.Programme;
import com.miratix.xmltv.guide.content.DataManager;
import com.miratix.xmltv.guide.utility.BitmapLoader;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public class ProgrammesSearchAdapter extends ArrayAdapter<Programme> {
    private ArrayList<Programme> mProgrammes;
    private final BitmapLoader mImageLoader;
    public int selectedListItem = -1;

    public ProgrammesSearchAdapter(Context context, int textViewResourceId, ArrayList<Programme> arr_programmes) {
        super(context, textViewResourceId, arr_programmes);
        mProgrammes = arr_programmes;
        mImageLoader = new BitmapLoader();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Assumes convertView is a SearchViewGroup, the only row type this adapter creates.
        SearchViewGroup programView = (SearchViewGroup) convertView;
        if (programView == null) {
            programView = new SearchViewGroup(this.getContext());
        }
        // An empty or null list leaves the row exactly as it was created or reused.
        if (mProgrammes != null && mProgrammes.size() != 0) {
	        Programme p = mProgrammes.get(position);
	
	        if (p != null) {
	            if (p.start != null)
	            {
	            	NumberFormat format = new DecimalFormat("00");
	        		// "00" pads each field to two digits: hour 9 and minute 0 give "09:00".
	        		String strtimeline = format.format(p.start.hour) + ":"
	        				+ format.format(p.start.minute);
	            	
	                programView.programmes_timeline.setText(strtimeline);
	            }
	
	            if (p.titles != null && p.titles.size() > 0){
	                programView.programmes_title.setText(p.titles.get(0).value);
	            }
	
	            if (p.subTitles != null && p.subTitles.size() > 0) {
	                programView.programmes_subtitle.setText(p.subTitles.get(0).value);
	                programView.programmes_subtitle.setVisibility(View.VISIBLE);
	            } else {
	                // A recycled row drops the previous programme's subtitle.
	                programView.programmes_subtitle.setVisibility(View.GONE);
	            }
	
	            // p.channel holds a channel id string; it is looked up here only to find the
	            // channel's icon.
	            if (p.channel != null) {
	            	Log.d("AAAAAA", p.channel);
	
	                Channel channel = DataManager.findChannelById(p.channel);
	                // A channel missing from the channel list, or without an icon, shows none, and a
	                // recycled row drops the previous icon and its pending load.
	                if (channel != null && channel.icon != null) {
	                    // The loader is given the channel id, the icon source and the ImageView to
	                    // fill.
	                    mImageLoader.loadChannelImage(channel.id, channel.icon.src, programView.programmes_channel_icon);
	                } else {
	                    programView.programmes_channel_icon.setTag(null);
	                    programView.programmes_channel_icon.setImageDrawable(null);
	                }
	            }
	        }
        
        }
        return programView;
    }
}
