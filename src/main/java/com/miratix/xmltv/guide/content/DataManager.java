/*
 * Static data hub for the guide: Init or InitOffline sets up the shared mServer and mLocal
 * managers and fills the static channel and tag lists, which every lookup here reads, so one of
 * them must run first. Programme queries turn channel and tag objects into id arrays on a
 * ProgrammeFilter and pass it to RestTvContentManager. Channel logos go through a local file cache
 * before the server. Init also reports success or failure to the splash screen through
 * Splash.mLoading.
 */
package com.miratix.xmltv.guide.content;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;

import com.miratix.xmltv.Channel;
import com.miratix.xmltv.Programme;
import com.miratix.xmltv.Tag;
import com.miratix.xmltv.TvDataException;
import com.miratix.xmltv.business.FileTvContentManager;
import com.miratix.xmltv.business.ProgrammeFilter;
import com.miratix.xmltv.business.RestTvContentManager;
import com.miratix.xmltv.business.Utility;
import com.miratix.xmltv.guide.Splash;
import com.miratix.xmltv.guide.TVDailyScheduleActivity;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TreeMap;

public class DataManager {
	private static RestTvContentManager mServer;
	private static FileTvContentManager mLocal;
	private static ArrayList<Channel> Channels;
	private static ArrayList<Tag> Tags;
	private static final DecimalFormat dfYear = new DecimalFormat("0000");
	private static final DecimalFormat dfMonth = new DecimalFormat("00");
	private static final DecimalFormat dfDay = new DecimalFormat("00");
	/**
	 * Reads only locally stored channels and tags. Any exception becomes a TvDataException; a
	 * missing or unreadable offline file leaves the field null.
	 */
	public static void InitOffline(final Context c) throws TvDataException {
		try {
			File sdDir = new File(Utility.CHANNEL_PATH);
			if (!sdDir.exists()) {
				sdDir.mkdirs();
			}
			mLocal = new FileTvContentManager(sdDir.getPath(), c);
			mServer = new RestTvContentManager();
			Channels = mServer.getAllLocalChannels();
			Tags = mServer.getLocalTags();
		} catch (Exception e) {
			throw new TvDataException(e);
		}
	}
	/**
	 * Reuses locally stored channels and tags only when the server's channel version equals the
	 * one saved in shared preferences (0 if none saved). Otherwise, or if the local list comes
	 * back empty, it fetches from the service and saves the new version. Any exception is
	 * swallowed here and only shows as isFinish false.
	 */
	public static void Init(final Context c) throws TvDataException {
		try {
			Log.d("tvonhand", "start init");
			File sdDir = new File(Utility.CHANNEL_PATH);
			if (!sdDir.exists()) {
				sdDir.mkdirs();
			}

			mLocal = new FileTvContentManager(sdDir.getPath(), c);
			mServer = new RestTvContentManager();
			SharedPreferences settings = c.getSharedPreferences(Utility.SHARED_PREFERENCES, Context.MODE_PRIVATE);
			int currentVersion = settings.getInt(Utility.CHANNEL_VERSION, 0);
			Log.d("tvonhand", "Curent channel version = " + currentVersion);
			int newVersion = mServer.getChannelVersion();
			Log.d("tvonhand", "New channel version = " + newVersion);
			if (newVersion == currentVersion) {
				Channels = mServer.getAllLocalChannels();
				Tags = mServer.getLocalTags();
			}
			// Also reached when versions match but the local store holds no channels, so an empty
			// cache still triggers a full download.
			if (Channels == null || Channels.size() == 0) {
				Log.d("tvonhand", "Load channel from xmltv service");
				Channels = mServer.getAllChannels();
				SharedPreferences.Editor editor = settings.edit();
				Log.d("tvonhand", "Save channels to local db");
				editor.putInt(Utility.CHANNEL_VERSION, newVersion);
				editor.commit();
				Tags = mServer.getTags();
			}
			Splash.mLoading.isFinish = true;
			Log.d("tvonhand", "end init -----------------");
		} catch (Exception e) {
			Splash.mLoading.isFinish = false;
		}
		// Runs on both success and failure, so the splash screen always sees the load end.
		Splash.mLoading.isRunning = false;
	}

	public static ArrayList<Channel> getAllChannels() {
		return Channels;
	}

	/**
	 * Splits a comma-separated id list, for example "a,b,x" with no channel x gives channels a and
	 * b in that order. Unknown ids are dropped, and an empty string gives an empty list.
	 */
	public static ArrayList<Channel> getChannels(final String channelIds) {
		ArrayList<Channel> channels = new ArrayList<Channel>();
		if (!channelIds.equals("")) {

			String[] arrChannelIds = channelIds.split(",");
			for (String s : arrChannelIds) {
				Channel c = findChannelById(s);
				if (c != null)
					channels.add(c);
			}
		}
		return channels;
	}

	public static ArrayList<Tag> getAllTags() {
	    // Stays null when no tags are loaded, so callers get null rather than an empty list.
	    ArrayList<Tag> list = null;
		if (Tags != null) {
                        String lang = Locale.getDefault().getLanguage();
                        Log.e ( "Language", lang);
		        // Copies the shared list before picking every second entry, so the loops read a
		        // snapshot of Tags.
		        ArrayList<Tag> All = new ArrayList<Tag>(Tags);
		        list = new ArrayList<Tag>();
		        // Tags alternate by language: English at even positions, the other language at odd ones
		        if (lang.equalsIgnoreCase (Utility.STR_LANG_EN) ) {
				        for (int i = 0; i < All.size(); i = i + 2) {
			                Tag t = All.get(i);
					        list.add(t);
				        }
		        }
		        else {
				        for (int i = 1; i < All.size(); i = i + 2) {
			                Tag t = All.get(i);
					        list.add(t);
				        }
		        }
        }
		return list;
	}

	/**
	 * Linear search by id. Any exception, including a not yet loaded channel list, is logged and
	 * turned into a null result, the same as an id that is not found.
	 */
	public static Channel findChannelById(final String cId) {
		try {
			int csize = Channels.size();
			Channel channel;
			for (int i = 0; i < csize; i++) {
				channel = Channels.get(i);
				if (channel.id.equals(cId)) {
					return channel;
				}
			}
			return null;
		} catch (Exception e) {
			Log.e("tvonhand", "Error: " + e.getMessage());
			return null;
		}
	}

	public static Tag findTagById(final String tId) {
		int tsize = Tags.size();
		Tag t;
		for (int i = 0; i < tsize; i++) {
			t = Tags.get(i);
			if (t.id.equals(tId))
				return t;
		}
		return null;
	}

	/**
	 * Builds a filter for the current moment. A null channel list leaves ChannelIds at whatever
	 * ProgrammeFilter sets by default, and a null tag list sends Tags as null.
	 */
	public static ArrayList<Programme> getProgrammesForTvDashboard(
					final ArrayList<Channel> channelIds, final ArrayList<Tag> tags) throws TvDataException {
			ProgrammeFilter filter = new ProgrammeFilter();
			filter.Date = new Date();
	        int i;
		    if (channelIds != null) {
			    filter.ChannelIds = new String[channelIds.size()];

			    for (i = 0; i < channelIds.size(); i++) {
				    filter.ChannelIds[i] = channelIds.get(i).id;
	            }
		    }

			filter.Tags = null;
		    if (tags != null) {
			    filter.Tags = new String[tags.size()];
                    
			        for (i = 0; i < tags.size(); i++) {
			            filter.Tags[i] = tags.get(i).id;
		        }
		    }
		return mServer.getNextProgrammes(filter);
	}

	public static ArrayList<Programme> getDailySchedule(
			final String channelId, final Date date, final ArrayList<Tag> tags)
			throws TvDataException {
		ProgrammeFilter filter = new ProgrammeFilter();
		filter.Date = date;
		filter.ChannelIds = new String[] { channelId };
		filter.Tags = null;
		if (tags != null) {
			filter.Tags = new String[tags.size()];
			for (int i = 0; i < tags.size(); i++)
				filter.Tags[i] = tags.get(i).id;
		}
		// Both flags from TVDailyScheduleActivity shape the server query.
		ArrayList<Programme> results = mServer.getProgrammes(filter, TVDailyScheduleActivity.isDaylyFilterClicked,
				TVDailyScheduleActivity.isNoFilter);
		// Clears the daily filter flag after one fetch, so it affects only the next request made
		// after it was set.
		if (TVDailyScheduleActivity.isDaylyFilterClicked) {
			TVDailyScheduleActivity.isDaylyFilterClicked = false;
		}
		return results;
	}
	/**
	 * Same filter as getDailySchedule but answered from local storage. It reads the activity flags
	 * without clearing them.
	 */
	public static ArrayList<Programme> getLocalDailySchedule(final String channelId, final Date date, final ArrayList<Tag> tags) throws TvDataException {
        ProgrammeFilter filter = new ProgrammeFilter();
        filter.Date = date;
        filter.ChannelIds = new String[] { channelId };
        filter.Tags = null;
        if (tags != null) {
                filter.Tags = new String[tags.size()];
                for (int i = 0; i < tags.size(); i++)
                filter.Tags[i] = tags.get(i).id;
        }
        return mServer.getLocalProgrammes(filter, TVDailyScheduleActivity.isDaylyFilterClicked,
        				TVDailyScheduleActivity.isNoFilter);
 }

	/**
	 * Tries the cached logo for the channel id first and downloads from url only on a miss. A
	 * failed save is ignored, so the downloaded image is still returned and the next call
	 * downloads again.
	 */
	public static Bitmap getChannelBitmap(final String channelid,
			final String url) throws TvDataException {
		Bitmap image = mLocal.loadImage(channelid);
		if (image == null) {
			image = mServer.loadImage(url);
			try {
				mLocal.saveImage(channelid, image);
			} catch (TvDataException e) {

			}
		}

		return image;
	}

	public static Bitmap getProgrammeBitmap(final String type, final String url)
			throws TvDataException {
		return mServer.loadImage(type, url);
	}

	/**
	 * Asks the server for the first page of results, page 0.
	 */
	public static ArrayList<Programme> search(final String keyword)
			throws TvDataException {
			return search(keyword,0);
	}
    public static ArrayList<Programme> search(final String keyword, int page)
                        throws TvDataException {
                  return mServer.search(keyword, page);
    }
	public static ArrayList<Programme> search(final String titles,
			final String subtitles, Date from) throws TvDataException {
		return mServer.searchSimilar(titles, subtitles, from);
	}
	/**
	 * Builds a fixed-width day key: year padded to four digits, month and day to two, so a year of
	 * 7 becomes "0007". Because the width is fixed, string order matches date order.
	 */
	private static String formatStartDay(final com.miratix.xmltv.Date d) {
		return new StringBuilder().append(dfYear.format(d.year))
				.append(dfMonth.format(d.month)).append(dfDay.format(d.day))
				.toString();
	}

	/**
	 * Fills groups in place, keyed first by day and then by channel id. The TreeMap keeps days
	 * sorted, and each channel's programmes keep the order of the input list. Entries already in
	 * groups are kept and added to.
	 */
	public static void groupProgrammeByDayAndChannel(
			TreeMap<String, Hashtable<String, ArrayList<Programme>>> groups,
			ArrayList<Programme> programmes) {
		if (groups == null || programmes == null)
			return;
		String day = "";
		String channel = "";
		Hashtable<String, ArrayList<Programme>> dayGroup;
		for (Programme p : programmes) {
			day = formatStartDay(p.start);
			if (!groups.containsKey(day)) {
				groups.put(day, new Hashtable<String, ArrayList<Programme>>());
			}
			channel = p.channel;
			dayGroup = groups.get(day);
			if (!dayGroup.containsKey(channel)) {
				dayGroup.put(channel, new ArrayList<Programme>());
			}
			dayGroup.get(channel).add(p);
		}
	}
}
