/*
 * Binds one list row per channel, each a ProgrammesViewGroup holding a channel icon, a favourite
 * checkbox, a live-play indicator and three programme slots labelled now, next and later. getView
 * reuses or creates the row and hides every slot. It then calls getAdditionalViews to sync the
 * checkbox and refills the icon, indicator and slots from the channel's programmes. Favourites
 * live in mFavouriteChannels as one comma-separated string of channel ids. A checkbox tap rewrites
 * that string, commits it to shared preferences under Utility.FAVOURITE_CHANNELS, then calls
 * updateParentLayout and the optional mOnFavouriteListener, in that order.
 */
package com.miratix.xmltv.guide.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.miratix.xmltv.Channel;
import com.miratix.xmltv.Date;
import com.miratix.xmltv.LiveStreamUrl;
import com.miratix.xmltv.Programme;
import com.miratix.xmltv.business.Utility;
import com.miratix.xmltv.guide.R;
import com.miratix.xmltv.guide.utility.BitmapLoader;
import com.miratix.xmltv.guide.viewmodel.GeneralChannelProgrammes;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Pattern;

public class DashboardProgrammesAdapter extends ArrayAdapter< GeneralChannelProgrammes >{ 
	/**
	 * Callback run after a favourite toggle has been stored, with the tapped view and that row's
	 * channel.
	 */
	public interface OnFavouriteIconClickListener {
		void onClick(View v, Channel channel);
	}
	int  resource;
	/**
	 * Static, so every instance shares one value and each constructor call overwrites it; getView
	 * sizes titles from it.
	 */
	public static int mScreenWidth;
	private int mScreenHeight;
	/**
	 * Compared with Utility.LANG_VI in getView to pick a narrower title width.
	 */
	private int mLanguage;
	
    ArrayList<GeneralChannelProgrammes> channelprogrammes;
    protected Context context;

    private final BitmapLoader mImageLoader;
	/**
	 * Comma-separated channel ids, read on each bind and rewritten by the checkbox click handler.
	 */
	protected String mFavouriteChannels;
    private SharedPreferences mSettings;
	private OnFavouriteIconClickListener mOnFavouriteListener;
	/**
	 * May be null or empty, in which case every play indicator is hidden.
	 */
	private LiveStreamUrl[] mLiveStreams;
    
    /**
     * Empty hook for subclasses, run after the preferences commit. isFavourited is the state
     * before the tap, so true means the channel was just removed.
     */
    protected void updateParentLayout(boolean isFavourited, Channel c, final String newFavouriteChannels) {};
    
    /**
     * Only replaces the string; rows already on screen keep their checkbox state until they are
     * bound again.
     */
    public void setFavouriteChannels(final String fc) {
    	this.mFavouriteChannels = fc;
    }
    
   public DashboardProgrammesAdapter(Context context, int textViewResourceId, ArrayList<GeneralChannelProgrammes> arr_channel_programmes, final String favouriteChannels, int width, int height, int language, LiveStreamUrl[] _livestreams) { 
         super(context, textViewResourceId, arr_channel_programmes);
         this.context = context; 
         this.resource = textViewResourceId; 
         this.channelprogrammes = arr_channel_programmes;
         this.mLiveStreams = _livestreams;
         this.mImageLoader = new BitmapLoader();
         this.mFavouriteChannels = favouriteChannels;
         // The preferences are opened once here and reused by every favourite toggle.
         this.mSettings = this.context.getSharedPreferences(Utility.SHARED_PREFERENCES, Context.MODE_PRIVATE);
         mScreenWidth = width;
         mScreenHeight = height;
         this.mLanguage = language;
   }
   
   public void setOnFavouriteListener(OnFavouriteIconClickListener pOnFavouriteListener) {
	   this.mOnFavouriteListener = pOnFavouriteListener;
   }
   
   /**
    * Called from getView on every bind. The click listener is replaced each time so it captures
    * this row's channel rather than one from a recycled row.
    */
   public void getAdditionalViews(View datesView, final GeneralChannelProgrammes c_ps, int position) {
	   CheckBox favourite = ((ProgrammesViewGroup) datesView).programmes_channel_favourite;
	   // Favourites are stored as one comma-separated string of channel ids, for example "a,b,c".
	   // Commas around both sides make only a whole id match, so "7" is not found in "17".
	   favourite.setChecked(("," + mFavouriteChannels + ",").contains("," + c_ps.channel.id + ","));
	   favourite.setOnClickListener(new View.OnClickListener() {
        
            @Override
            public void onClick(View v) {
            	
                // State is recomputed from the shared string at tap time, not taken from the
                // checkbox, so changes made through other rows or setFavouriteChannels are
                // respected.
                boolean isFavourited = ("," + mFavouriteChannels + ",").contains("," + c_ps.channel.id + ",");
                if (isFavourited == false) {
	                // An empty list gets no leading comma: "" becomes "5", and "5" becomes "5,7".
	                mFavouriteChannels += (mFavouriteChannels.equals("") ? c_ps.channel.id : "," + c_ps.channel.id);
	                favourite.setChecked(true);
                } else {
                	// Commas around the list let every id be removed with the same ",id," pattern,
                	// taken literally. For "a,b", removing a gives ",a,b,", then ",b,", then "b".
                	mFavouriteChannels = "," + mFavouriteChannels + ",";
                	mFavouriteChannels = mFavouriteChannels.replaceFirst(Pattern.quote("," + c_ps.channel.id + ","), ",");
                    // Removing the only id: "a" becomes ",a," and then ",", which these two trims
                    // reduce to "".
                    if (mFavouriteChannels.length() > 0 && mFavouriteChannels.startsWith(",")) {
                    	mFavouriteChannels = mFavouriteChannels.substring(1);
                    }
                    if (mFavouriteChannels.endsWith(",")) {
                    	mFavouriteChannels = mFavouriteChannels.substring(0, mFavouriteChannels.length() - 1);
                    }
                    favourite.setChecked(false);
                }

            	// commit writes synchronously, so updateParentLayout and the listener run after
            	// the new list is stored.
            	SharedPreferences.Editor settings_editor = mSettings.edit();
            	settings_editor.putString(Utility.FAVOURITE_CHANNELS, mFavouriteChannels);
            	settings_editor.commit();

                updateParentLayout(isFavourited, c_ps.channel, mFavouriteChannels);
                
                // The listener is optional and only fires if setOnFavouriteListener was called.
                if (mOnFavouriteListener != null) {
                	mOnFavouriteListener.onClick(v, c_ps.channel);
                }

            }
        });
   }
   
   @Override
   public View getView(int position, View convertView, ViewGroup parent) { 
   
         // A recycled row keeps everything from its previous channel, which is why each view below
         // is reset or overwritten.
         if(convertView == null) { 
 
               convertView = new ProgrammesViewGroup(getContext());
         } 


         if(channelprogrammes != null ) { 
               if(channelprogrammes.size() !=0) { 
                     GeneralChannelProgrammes c_ps = channelprogrammes.get(position);  
                     if(c_ps != null) { 

                    	 final ArrayList<TextView> titles = ((ProgrammesViewGroup) convertView).programmes_title;
                    	 final ArrayList<TextView> timelines = ((ProgrammesViewGroup) convertView).programmes_timeline;
                    	 final ArrayList<TextView> subtitles = ((ProgrammesViewGroup) convertView).programmes_subtitle;
                    	 final ArrayList<TextView> time = ((ProgrammesViewGroup) convertView).programmes_time;
                    	
                    	getAdditionalViews(convertView, c_ps, position);


                    	 

                         // The icon branch also drives the play indicator, so a channel without an
                         // icon never shows one.
                         if (c_ps.channel != null && c_ps.channel.icon != null) {
                        	 ImageView channelIcon = ((ProgrammesViewGroup) convertView).programmes_channel_icon;
                             // Image loading is keyed by channel.id, while the live-stream lookup
                             // below uses channel.channelId.
                             mImageLoader.loadChannelImage(c_ps.channel.id, c_ps.channel.icon.src, channelIcon);
                             ImageView mPlayIcon = ((ProgrammesViewGroup) convertView).programmes_play_indicator;
                             if (mPlayIcon != null) {
	                             if (mLiveStreams != null && mLiveStreams.length > 0) {
	     	                        LiveStreamUrl live = getLiveStreamUrl(c_ps.channel.channelId);
	               		            // The indicator shows only when a matching stream has both an
	               		            // embed type and an embed code.
	               		            if (live != null && !TextUtils.isEmpty(live.EmbbedType)
	               		            		&& !TextUtils.isEmpty(live.EmbbedCode))
	               		            	mPlayIcon.setVisibility(View.VISIBLE);
	               		            else
	               		            	mPlayIcon.setVisibility(View.GONE);
	                             } else {
	                            	 mPlayIcon.setVisibility(View.GONE);
	                             }
                             }
                             
                         } else {
                        	 // No icon: a recycled row drops the previous channel's icon, its pending
                        	 // load and its play indicator, as a new row shows them.
                        	 ImageView channelIcon = ((ProgrammesViewGroup) convertView).programmes_channel_icon;
                        	 channelIcon.setTag(null);
                        	 channelIcon.setImageDrawable(null);
                        	 ((ProgrammesViewGroup) convertView).programmes_play_indicator.setVisibility(View.GONE);
                         }
                         
                         // Titles get 60% of the screen width, or 50% for LANG_VI; at 720 px that
                         // is 432 or 360 px.
                         int width = mScreenWidth * 6 / 10;
                         if (mLanguage == Utility.LANG_VI) {
                        	 width = mScreenWidth * 5 / 10;
                         }


                         //Display
                         //Programmes
                         int psize = c_ps.programmes.size() > 3 ? 3: c_ps.programmes.size();
                         // All three slots are hidden first, so a row with fewer programmes shows
                         // nothing left over from earlier content.
                         for (int i=0; i<3; i++) {
                        	 timelines.get(i).setVisibility(View.GONE);
                        	 titles.get(i).setVisibility(View.GONE);
                        	 subtitles.get(i).setVisibility(View.GONE);
			            	 time.get(i).setVisibility(View.GONE);
                         }
                         
                         // The labels are fixed to the slots; a slot's label shows only when a
                         // programme fills that slot.
                         time.get(0).setText(context.getResources().getString(R.string.what_on_now));
                         time.get(1).setText(context.getResources().getString(R.string.what_on_next));
                         time.get(2).setText(context.getResources().getString(R.string.what_on_later));
                         
                         
                         // plus is 0 or 1. With plus 1 and three programmes, programme 0 fills
                         // "next" and programme 1 fills "later", and "now" stays empty.
                         int plus = plus(c_ps);
                         
                         // Shifted down one, the third programme has no slot left and is not shown.
                         for (int i=0; i<psize && i + plus < 3; i++) {
                        	Programme p = c_ps.programmes.get(i);
                           	
                        	Date sDate = p.start;
                			// The "00" pattern pads to two digits, so a start of 9:05 shows as
                			// "09:05".
                			NumberFormat formatter = new DecimalFormat("00");
                			// A programme with no title, or a title of a single space, leaves its
                			// slot hidden; the next programme does not move up into it.
                			if (p.titles != null && p.titles.size() != 0 && !" ".equals(p.titles.get(0).value)) {
                				int at = i + plus;
                				// Without a start date the time line stays hidden, but the title
                				// and label still show.
                				if (sDate != null) {
                					timelines.get(at).setText(formatter.format(sDate.hour) + ":"
                					                        	+ formatter.format(sDate.minute));
                					timelines.get(at).setVisibility(View.VISIBLE);
                				}
                				titles.get(at).setWidth(width);
                				titles.get(at).setText(p.titles.get(0).value);
                				titles.get(at).setVisibility(View.VISIBLE);
                            	time.get(at).setVisibility(View.VISIBLE);
                				
                				// Only the first subtitle is shown, and only when there is one.
                				if (p.subTitles != null && p.subTitles.size() != 0) {
                					subtitles.get(at).setWidth(width);
                					subtitles.get(at).setText(p.subTitles.get(0).value);
                					subtitles.get(at).setVisibility(View.VISIBLE);
                				}
                			}
                         }
                    
                     }  
               }
         }
         
         return convertView;
   } 
   
	// Shifts the slots by one when the first programme has not started yet
	private int plus( GeneralChannelProgrammes c_ps){
		// An empty programme list gives 0, so the slots are not shifted.
		int i = 0;
		int psize = c_ps.programmes.size();
        if(psize > 0) {
       	 Programme pr = c_ps.programmes.get(0);

       	 // Compared against the device's current time at bind time, so the same row can shift
       	 // differently when it is bound again later.
       	 if (pr.start.date.after(Calendar.getInstance().getTime())) {
       		 i = 1;
       	 }
        }
		return i;
	}

    /**
     * Linear search returning the first stream whose ChannelId equals channelId, or null when none
     * matches.
     */
    private LiveStreamUrl getLiveStreamUrl(final String channelId) {
    	for (LiveStreamUrl live : mLiveStreams) {
    		if (live.ChannelId.equals(channelId)) {
    			return live;
    		}
    	}
    	return null;
    }
}
