/*
 * Fills a Gallery with square channel icons 64 dp on a side, overlaying a play indicator on
 * channels whose live stream carries both an embed type and an embed code. Icons load through
 * BitmapLoader keyed by channel id, and live streams are matched by channelId with a linear
 * search. The item id is simply the list position.
 */
package com.miratix.xmltv.guide.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.miratix.xmltv.Channel;
import com.miratix.xmltv.LiveStreamUrl;
import com.miratix.xmltv.guide.R;
import com.miratix.xmltv.guide.utility.BitmapLoader;

import java.util.ArrayList;

public class GalleryAdapter extends BaseAdapter {
	private Context mContext;
	private final ArrayList<Channel> mChannels;
	private final BitmapLoader mImageLoader;
	private final LiveStreamUrl[] mLiveStreams;
	private final int mIconSize;
	
	public GalleryAdapter(Context c, Gallery g, ArrayList<Channel> channels, LiveStreamUrl[] _livestreams) {
		mContext = c;
		mChannels = channels;
		mImageLoader = new BitmapLoader();
		mLiveStreams = _livestreams;
		final TypedArray a = mContext.obtainStyledAttributes(R.styleable.ChannelGallery);
		a.recycle();

		int iconsize = 64;
		// 64 dp is converted to pixels with the display density; at density 2.0 this gives 128 px.
		mIconSize = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, iconsize, mContext.getResources().getDisplayMetrics() );

	}

	public int getCount() {
		return mChannels.size();
	}

	public Object getItem(int position) {
		return mChannels.get(position);
	}

	/**
	 * The position doubles as the id, so ids change if the channel list is reordered.
	 */
	public long getItemId(int position) {
		return position;
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	View view = convertView;
        // A new view is inflated and sized only when no recycled view is given; a recycled one
        // already has its layout params.
        if (view == null) {
        	LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	view = layoutInflater.inflate(R.layout.gallery_channel_item, parent, false);
            view.setLayoutParams(new Gallery.LayoutParams(mIconSize, mIconSize));
        }
       
        ImageView imgView = (ImageView) view.findViewById(R.id.channel_icon);
        ImageView imgIndicator = (ImageView) view.findViewById(R.id.play_indicator);

        Channel channel = mChannels.get(position);
        // The indicator visibility is set on every bind, so a recycled view never keeps the
        // previous channel's state.
        if (mLiveStreams != null && mLiveStreams.length > 0) {
	        LiveStreamUrl live = getLiveStreamUrl(channel.channelId);
            if (live != null && !TextUtils.isEmpty(live.EmbbedType)
            		&& !TextUtils.isEmpty(live.EmbbedCode))
    	        imgIndicator.setVisibility(ImageView.VISIBLE);
            else
            	imgIndicator.setVisibility(ImageView.GONE);
        } else {
	        imgIndicator.setVisibility(ImageView.GONE);
        }
        // Loaded on every bind, so a recycled view's image is replaced with this channel's icon.
        this.mImageLoader.loadChannelImage(channel.id, channel.icon.src, imgView);
        return view;
    }
    
    /**
     * Returns the first stream whose ChannelId equals channelId, or null when none matches.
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
