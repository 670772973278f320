/*
 * Groups programmes by day and then by channel for an expandable list: each group is a day and
 * each child is a channel row holding its programmes. addProgrammes merges new programmes into a
 * raw map sorted by day, then rebuilds the flat group and child lists from it. The list view reads
 * those lists through the BaseExpandableListAdapter methods. A channel row lets the user mark the
 * channel as a favourite, which rewrites a comma-separated id list in shared preferences. It also
 * lays out one view per programme through ProgrammeListAdapter, whose taps reach the
 * OnProgrammeItemClickListener, and each expand or collapse of a day is recorded in
 * SearchActivity.mArrayGroup.
 */
package com.miratix.xmltv.guide.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miratix.xmltv.Channel;
import com.miratix.xmltv.Programme;
import com.miratix.xmltv.business.Utility;
import com.miratix.xmltv.guide.R;
import com.miratix.xmltv.guide.SearchActivity;
import com.miratix.xmltv.guide.content.DataManager;
import com.miratix.xmltv.guide.utility.BitmapLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

public class ProgrammesGroupByDayExpandableListAdapter extends BaseExpandableListAdapter {
    private final Context mContext;
    /**
     * Maps each day key to a table from channel id to programmes. The TreeMap keeps the days in
     * ascending string order, which is date order for the yyyyMMdd keys that the group header
     * parses.
     */
    private final TreeMap<String, Hashtable<String, ArrayList<Programme>>> mRawData;
    /**
     * Flat copy of mRawData, indexed by group and child position; each addProgrammes call replaces
     * it entirely.
     */
    private ArrayList<ProgrammesGroupByDay> mData;
    private final LayoutInflater mInflater;
    private final BitmapLoader mImageLoader;
    private int mScreenWidth;
    private OnProgrammeItemClickListener mOnProgrammeItemClickListener;
    protected SharedPreferences mSettings;
    /**
     * Favourite channel ids as last read from preferences or last changed by a click. Every row
     * and its click listener share this one field.
     */
    String FavouriteChannelsList = "";

    public ProgrammesGroupByDayExpandableListAdapter(Context context,int w) {
        mContext = context;
        mRawData = new TreeMap<String, Hashtable<String, ArrayList<Programme>>>();
        mData = new ArrayList<ProgrammesGroupByDay>();
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mImageLoader = new BitmapLoader();
        mScreenWidth = w;
        mSettings = context.getSharedPreferences(Utility.SHARED_PREFERENCES , Context.MODE_PRIVATE);
    }

    public void addProgrammes(ArrayList<Programme> programmes) {
        // mRawData is never cleared, so each call adds to what earlier calls grouped, and mData is
        // then rebuilt from all of it.
        DataManager.groupProgrammeByDayAndChannel(mRawData, programmes);

        Iterator<Map.Entry<String, Hashtable<String, ArrayList<Programme>>>> dayEntries = mRawData.entrySet().iterator();

        mData = new ArrayList<ProgrammesGroupByDay>();

        while (dayEntries.hasNext()) {
            Map.Entry<String, Hashtable<String, ArrayList<Programme>>> de = dayEntries.next();

            ProgrammesGroupByDay dg = new ProgrammesGroupByDay();
            dg.day = de.getKey();
            dg.programmesGroupByChannel = new ArrayList<ProgrammesGroupByChannel>();

            // Channels within a day come in Hashtable iteration order, which is not sorted.
            Iterator<Map.Entry<String, ArrayList<Programme>>> channelEntries = de.getValue().entrySet().iterator();

            while (channelEntries.hasNext()) {
                Map.Entry<String, ArrayList<Programme>> ce = channelEntries.next();

                ProgrammesGroupByChannel cg = new ProgrammesGroupByChannel();
                // getChildView handles a null channel here by hiding the favourite box and
                // clearing the icon.
                cg.channel = DataManager.findChannelById(ce.getKey());
                cg.programmes =  ce.getValue();

                dg.programmesGroupByChannel.add(cg);
            }

            mData.add(dg);
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mData.get(groupPosition).programmesGroupByChannel.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public void setOnProgrammeItemClickListener(OnProgrammeItemClickListener listener) {
        mOnProgrammeItemClickListener = listener;
    }
    
    private String getFavouriteChannelIds()
    {
        return mSettings.getString(Utility.FAVOURITE_CHANNELS, "");
    }
 

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

    	Log.d("tvonhand", "getChildView group :"+ groupPosition + " child: " + childPosition);
    	
        final ProgrammesGroupByChannel channelPro = (ProgrammesGroupByChannel) getChild(groupPosition, childPosition);
 

        View v = convertView;
        if (v == null) {
            v = mInflater.inflate(R.layout.programmes_group_by_day_list_item, null);
        }

        final CheckBox favourite = ((CheckBox)v.findViewById(R.id.programmes_channel_favourite));
        // Re-read on every bind, so the check state picks up changes saved from other rows.
        FavouriteChannelsList = getFavouriteChannelIds();
        
        // A channel missing from the channel list has no favourite box. Commas around both sides
        // make only a whole id match, so "7" is not found in "17".
        favourite.setVisibility(channelPro.channel != null ? View.VISIBLE : View.GONE);
        // The channel id is wrapped in commas on both sides to match one whole entry, for example
        // ",7," in ",3,7,12,".
        favourite.setChecked(channelPro.channel != null && ("," + FavouriteChannelsList + ",").contains("," + channelPro.channel.id + ","));
        favourite.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean isFavourited = false;
				// Reads the shared field rather than the box's check state, so it sees changes
				// other rows have saved since this row was bound. The channel is not null here,
				// because the box is GONE for rows without one.
				if (("," + FavouriteChannelsList + ",").contains("," + channelPro.channel.id + ","))
	        	{
					isFavourited = true;
	        	}
				
	        	// Update favourite list
	        	if (!isFavourited) {
	            	// Adds no comma to an empty list: adding 7 to "" gives "7", then adding 9
	            	// gives "7,9".
	            	FavouriteChannelsList += FavouriteChannelsList.equals("") ? channelPro.channel.id : "," + channelPro.channel.id;  
	            	
	            	favourite.setChecked(true);
	            } else {
	            	// The commas around the list let ",id," match the first and last entries too,
	            	// taken literally. Removing 7 turns "7,9" into ",7,9,", then ",9,".
	            	FavouriteChannelsList =  ","+FavouriteChannelsList + ",";
	            	// Pattern.quote treats the id literally, and replaceFirst removes only one
	            	// entry. Replacing it with a single comma keeps its neighbours apart: removing
	            	// 9 from ",7,9,12," gives ",7,12,".
	            	FavouriteChannelsList = FavouriteChannelsList.replaceFirst(Pattern.quote("," + channelPro.channel.id + ","), ",");
	     	       
	            	// Drops the commas left around after removal, e.g. ",9," becomes "9".
	            	if (FavouriteChannelsList.length() > 0 && FavouriteChannelsList.startsWith(",")) {
	            		FavouriteChannelsList = FavouriteChannelsList.substring(1); 
	            	}
	            	if (FavouriteChannelsList.endsWith(",")) {
	            		FavouriteChannelsList = FavouriteChannelsList.substring(0, FavouriteChannelsList.length() - 1);
	            	}
	            	
	            	favourite.setChecked(false);
	            }
	        	
	        	SharedPreferences.Editor editor =  mSettings.edit();
	            editor.putString(Utility.FAVOURITE_CHANNELS, FavouriteChannelsList);
	            // commit writes the preference before returning, and the next bind reads the new
	            // list from preferences.
	            editor.commit();
			}
		});

        // The icon is loaded only when the channel and its icon exist. Otherwise a recycled row
        // drops the previous channel's icon and its pending load.
        ImageView channelIcon = (ImageView)v.findViewById(R.id.programmes_channel_icon);
        if (channelPro.channel != null && channelPro.channel.icon != null) {
            mImageLoader.loadChannelImage(channelPro.channel.id, channelPro.channel.icon.src, channelIcon);
        } else {
            channelIcon.setTag(null);
            channelIcon.setImageDrawable(null);
        }
        
        if (channelPro.programmes.size() > 0)
        {
            LinearLayout list = (LinearLayout) v.findViewById(R.id.programmes_list);
            // Cleared first, because a reused row still holds the previous channel's programme
            // views.
            list.removeAllViews();

            ProgrammeListAdapter adapter = new ProgrammeListAdapter(mContext, channelPro.programmes,mScreenWidth);
            adapter.setOnItemClickListener(new ProgrammeListAdapter.OnItemClickListener() {
                @Override
                public void onClick(Programme p, View view) {
                    if (mOnProgrammeItemClickListener != null) {
                        mOnProgrammeItemClickListener.onClick(p, view);
                    }
                }
            });

            int count = adapter.getCount();
            for (int i = 0; i < count; i++) {
                // Passing null as convertView means every programme view is freshly inflated, with
                // its own click listener for index i. The views go straight into a LinearLayout,
                // not a scrolling list, so all of them are built at once.
                list.addView(adapter.getView(i, null, list));
            }
        }
        
        return v;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mData.get(groupPosition).programmesGroupByChannel.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mData.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mData.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
    	Log.d("tvonhand", "getGroupView group :"+ groupPosition);

        View v = convertView;
        if (v == null) {
            v = mInflater.inflate(R.layout.programmes_group_by_day_list_group_header, null);
        }

        ProgrammesGroupByDay g = (ProgrammesGroupByDay)getGroup(groupPosition);
        TextView textView = (TextView)v.findViewById(R.id.day_text);
        
        try {
        	
        // g.day must parse as yyyyMMdd, a day in the default time zone. If it does not, the
        // header shows "Internal error".
        Date date = new SimpleDateFormat("yyyyMMdd").parse(g.day);

        Calendar today = Calendar.getInstance();
        // Compared by year, month and day of month only, so the current time of day does not
        // matter.
        if (isEqualDate(date, today.getTime())) {
        	textView.setText(R.string.today);
        } else {
            // Moves the calendar forward one day, rolling over the ends of months and years, to
            // test for tomorrow.
            today.add(Calendar.DAY_OF_MONTH, 1);

            if (isEqualDate(date, today.getTime())) {
            	textView.setText(R.string.tomorrow);
            } else {
            	// Any other day shows its abbreviated weekday, abbreviated month and day of month.
            	textView.setText(DateFormat.format("EEE, MMM d", date));
            }
        }
        
        
        }catch(ParseException e) {
        	Log.e("tvonhand", "Internal error", e);
        	textView.setText("Internal error");
        }
        
        return v;
    }

    private boolean isEqualDate(Date d1, Date d2) {
        // These Date getters use the default time zone, so two times on the same local day compare
        // as equal.
        return (d1.getYear() == d2.getYear()
                && d1.getMonth() == d2.getMonth()
                && d1.getDate() == d2.getDate());
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        Log.e("tvonhand", "onGroupExpanded " + groupPosition);
        super.onGroupExpanded(groupPosition);

        // Marks the day as expanded with 1. A position past the end of the array is not recorded.
        if (groupPosition < SearchActivity.mArrayGroup.length) {
        	SearchActivity.mArrayGroup[groupPosition] = 1;
        }
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        Log.e("tvonhand", "onGroupCollapsed " + groupPosition);
        super.onGroupCollapsed(groupPosition);
        // Marks the day as collapsed with 0, with the same bounds check as onGroupExpanded.
        if (groupPosition < SearchActivity.mArrayGroup.length)
        	SearchActivity.mArrayGroup[groupPosition] = 0;
    }

    public interface OnProgrammeItemClickListener {
        public void onClick(Programme p, View view);
    }

    // Group by day
    private class ProgrammesGroupByDay {
        public String day; //Yearmonthday
        public ArrayList<ProgrammesGroupByChannel> programmesGroupByChannel;
    }

    // Group by channel
    private class ProgrammesGroupByChannel {
        /**
         * Null when the channel id matched no known channel.
         */
        public Channel channel;
        public ArrayList<Programme> programmes;
    }
}
