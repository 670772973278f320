/*
 * A LinearLayout that inflates the search result row layout into itself and exposes that row's
 * channel icon and three text views as public fields, so an adapter can fill them directly.
 */
package com.miratix.xmltv.guide.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miratix.xmltv.guide.R;

public class SearchViewGroup extends LinearLayout {
   
    public ImageView programmes_channel_icon;
    public TextView programmes_timeline;
    public TextView programmes_title;
    public TextView programmes_subtitle;

    public SearchViewGroup(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this with true attaches the inflated children to this layout, which is why the
        // findViewById calls below, run on this, can find them.
        inflater.inflate(R.layout.search_result_item, this, true);
        programmes_channel_icon = (ImageView) findViewById(R.id.programmes_channel_icon);
        programmes_timeline = (TextView) findViewById(R.id.search_programmes_timeline);
        programmes_title = (TextView) findViewById(R.id.search_programmes_title);
        programmes_subtitle = (TextView) findViewById(R.id.search_programmes_sub_title);
    }
}
