/*
 * Row view for the dashboard. It inflates its layout as its own children and collects the channel
 * icon, play indicator, favourite box and three programme slots. Each slot's time label, timeline,
 * title and subtitle go into four parallel lists in the same order. Index 0 is the "now" slot, 1
 * is "next" and 2 is "later", so an adapter fills slot i by taking element i from each list.
 */
package com.miratix.xmltv.guide.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miratix.xmltv.guide.R;

import java.util.ArrayList;

public class ProgrammesViewGroup extends LinearLayout {
    /**
     * After the constructor returns, each of these lists holds three views, one per slot.
     */
    public ArrayList<TextView> programmes_timeline = new ArrayList<TextView>();
    public ArrayList<TextView> programmes_title = new ArrayList<TextView>();
    public ArrayList<TextView> programmes_subtitle = new ArrayList<TextView>();
    public ArrayList<TextView> programmes_time = new ArrayList<TextView>();
    public ImageView programmes_channel_icon;
    public ImageView programmes_play_indicator;
    public CheckBox programmes_channel_favourite;

    public ProgrammesViewGroup(Context context) {
        super(context);

        ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.tvdashboard_main_listview_item, this, true);

        programmes_channel_icon = (ImageView) findViewById(R.id.programmes_channel_icon);
        programmes_play_indicator = (ImageView) findViewById(R.id.programmes_play_indicator);
        programmes_channel_favourite = (CheckBox) findViewById(R.id.programmes_channel_favourite);

        // The order of these add calls sets the slot indices. Adding a slot means adding one view
        // to all four lists together, or the indices fall out of step.
        programmes_time.add((TextView) findViewById(R.id.programmes_now));
        programmes_timeline.add((TextView) findViewById(R.id.programmes_Timeline_1));
        programmes_title.add((TextView) findViewById(R.id.programmes_title_1));
        programmes_subtitle.add((TextView) findViewById(R.id.programmes_subtitle_1));

        programmes_time.add((TextView) findViewById(R.id.programmes_next));
        programmes_timeline.add((TextView) findViewById(R.id.programmes_Timeline_2));
        programmes_title.add((TextView) findViewById(R.id.programmes_title_2));
        programmes_subtitle.add((TextView) findViewById(R.id.programmes_subtitle_2));

        // The third slot, "later", completes index 2 in all four lists.
        programmes_time.add((TextView) findViewById(R.id.programmes_later));
        programmes_timeline.add((TextView) findViewById(R.id.programmes_Timeline_3));
        programmes_title.add((TextView) findViewById(R.id.programmes_title_3));
        programmes_subtitle.add((TextView) findViewById(R.id.programmes_subtitle_3));
    }
}
