/*
 * Row view for the by-channel list. It inflates its layout as its own children and keeps
 * references to the timeline, title, categories and subtitle text views. The adapter can then fill
 * a reused row without searching for those views again.
 */
package com.miratix.xmltv.guide.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miratix.xmltv.guide.R;

public class ProgrammesByChannelViewGroup extends  LinearLayout{

	public TextView programmesbychannel_timeline;
	public TextView programmesbychannel_title;
	public TextView programmesbychannel_categories;
	public TextView programmesbychannel_subTitle;
	
	public ProgrammesByChannelViewGroup(Context context) {
		super(context);
		
		((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.tvschedule_programme_listview_item, this, true);
		// Inflating with attachToRoot true puts the layout under this LinearLayout, which is why
		// findViewById on this view finds these ids.
		programmesbychannel_timeline= (TextView)findViewById(R.id.programmesbychannel_Timeline);
		programmesbychannel_title=(TextView)findViewById(R.id.programmesbychannel_Title);
		programmesbychannel_categories = (TextView)findViewById(R.id.programmesbychannel_Categories);
		programmesbychannel_subTitle = (TextView)findViewById(R.id.programmesbychannel_SubTitle);
	}

}
