/*
 * Fetches TV listings from a REST service whose paths are appended to Utility.getHostUrl(), parses
 * each answer with an XmltvParser into a Tv and returns one of its lists; parallel local methods
 * read the same format from files under Utility.OFFLINE_PATH. Network and parse failures become
 * TvDataException, while the local readers return null on read failures. getProgrammes and
 * getLocalProgrammes keep their last unfiltered result in backupProgrammes, so later calls with
 * isFiltered true can return that list or a client-side tag filter of it without another request.
 */
package com.miratix.xmltv.business;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

import com.miratix.xmltv.Channel;
import com.miratix.xmltv.Programme;
import com.miratix.xmltv.Tag;
import com.miratix.xmltv.Tv;
import com.miratix.xmltv.TvDataException;
import com.miratix.xmltv.VideoOffline;
import com.miratix.xmltv.XmltvParseException;
import com.miratix.xmltv.XmltvParser;
import com.miratix.xmltv.XmltvParserFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class RestTvContentManager implements TvContentManager {
	/**
	 * Last list loaded by an unfiltered getProgrammes or getLocalProgrammes call, shared by both;
	 * filtered calls read it, so they need an earlier unfiltered call on the same instance, and it
	 * holds whatever the parsed Tv held, null included.
	 */
	private ArrayList<Programme> backupProgrammes = new ArrayList<Programme>();

	/**
	 * The argument is a path appended to Utility.getHostUrl(); redirects are followed, any status
	 * but 200 becomes an IOException, and only a connect timeout of 5000 ms is set, so reading can
	 * still wait indefinitely. The caller owns and must close the returned stream.
	 */
	private static InputStream getRestRequest(String url) throws IOException {
		Log.d("tvonhand", "Get data from " + url);

		URL newUrl = new URL(Utility.getHostUrl() + url);

		URLConnection conn = newUrl.openConnection();
		if (!(conn instanceof HttpURLConnection))
			throw new IOException("Not an HTTP connection");

		HttpURLConnection httpConn = (HttpURLConnection) conn;
		httpConn.setAllowUserInteraction(false);
		httpConn.setInstanceFollowRedirects(true);
		httpConn.setRequestMethod("GET");
		httpConn.setConnectTimeout(5000);
		httpConn.connect();
		int response = httpConn.getResponseCode();
		if (response != HttpURLConnection.HTTP_OK)
			throw new IOException("Server error");
		return httpConn.getInputStream();
	}

	private static Tv getTvFromRestRequest(String url) throws TvDataException {
		InputStream is = null;
		// I/O and parse failures both become TvDataException; errors while closing are only
		// logged.
		try {
			is = getRestRequest(url);
			XmltvParser xp = XmltvParserFactory.createXmltvParser();
			Tv cTv = xp.parse(is);
			assert (cTv != null);
			return cTv;
		} catch (IOException e) {
			throw new TvDataException("Error loading tv information from "
					+ url, e);
		} catch (XmltvParseException e) {
			throw new TvDataException("Error in tv xml format", e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					Log.e("tvonhand", "Error closing network stream to " + url);

				}
			}
		}
	}
    
	/**
	 * Despite the parameter name this reads a local file path; a missing file, an I/O error or a
	 * parse error all give null instead of an exception.
	 */
	private static Tv getTvFromLocal(String url) {
		File f = new File(url);
		if (!f.exists()) {
			return null;
		}
		Tv cTv = null;
		InputStream is = null;
		try {
			is = new FileInputStream(url);
			XmltvParser xp = XmltvParserFactory.createXmltvParser();
			cTv = xp.parse(is);
			assert (cTv != null);
			return cTv;
		} catch (IOException e) {
			return null;
		} catch (XmltvParseException e) {
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					Log.e("tvonhand", "Error closing network stream to " + url);
				}
			}
		}
	}

	
	public Bitmap loadImage(String type, String url) throws TvDataException {
		InputStream is = null;
		try {
			
			// Requested size segment: 350 by default, 200 for type small. Example: type small and
			// url img/a.png give /image/get/200?src=img%2Fa.png.
			String size = "350";
			// A null type throws NullPointerException.
			if (type.equals("small"))
				size = "200";
			url = "/image/get/" + size +"?src=" + URLEncoder.encode(url);
			is = getRestRequest(url);
			// decodeStream returns null for data it cannot decode, so a null bitmap can come back
			// without an exception.
			return BitmapFactory.decodeStream(is);
		} catch (IOException e) {
			// url here is already the rewritten request path, not the caller's original address.
			throw new TvDataException("Error loading image from url " + url, e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					Log.e("tvonhand", "Error closing network stream to " + url);
				}
			}
		}
	}
	
	@Override
	public Bitmap loadImage(String url) throws TvDataException {
		InputStream is = null;
		try {
			// Same request as the two-argument overload but without a size segment.
			url = "/image/get"+"?src=" + URLEncoder.encode(url);
			Log.e("tvonhand", URLEncoder.encode(url) + " - " + url);
			is = getRestRequest(url);
			return BitmapFactory.decodeStream(is);
		} catch (IOException e) {
			throw new TvDataException("Error loading image from url " + url, e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					Log.e("tvonhand", "Error closing network stream to " + url);
				}
			}
		}
	}

	@Override
	public void saveImage(String channelid, Bitmap image)
			throws TvDataException {
		throw new UnsupportedOperationException(
				"Not available for network implementation");
	}

	@Override
	public ArrayList<Channel> getAllChannels() throws TvDataException {
		return getTvFromRestRequest("/channel/list").channels;
	}
	
	public ArrayList<Channel> getAllLocalChannels() {
		try {
			// A missing or unparsable file makes getTvFromLocal return null, and the resulting
			// NullPointerException is caught below, so callers get either null or a non-empty
			// list.
			ArrayList<Channel> chs = getTvFromLocal(Utility.OFFLINE_PATH
					+ "/channellist.tv").channels;
			if ((chs == null) || (chs.size() < 1))
				return null;
			return chs;
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public void saveChannels(ArrayList<Channel> chs) throws TvDataException {
		throw new UnsupportedOperationException(
				"Not available for network implementation");
	}

	@Override
	public int getChannelVersion() throws TvDataException {
		InputStreamReader inputStreamReader = null;
		try {
			final String url = "/version/get";
			inputStreamReader = new InputStreamReader(getRestRequest(url));
			BufferedReader bf = new BufferedReader(inputStreamReader);
			// Only the first line is read; a missing or non-numeric line makes parseInt throw
			// NumberFormatException, which is not caught here and leaves unchecked.
			String version = bf.readLine();
			return Integer.parseInt(version);
		} catch (IOException e) {
			throw new TvDataException(
					"Error loading data version from url /version/get", e);
		} finally {
			if (inputStreamReader != null) {
				try {
					// Closing the reader also closes the network stream beneath it.
					inputStreamReader.close();
				} catch (IOException e) {
					Log.e("tvonhand", "Error closing network stream to "
							+ "/version/get");

				}
			}
		}
	}

	@Override
	public ArrayList<Programme> getNextProgrammes(ProgrammeFilter filter)
			throws TvDataException {
		String url = "/programme/listnext";
		if (filter != null) {
			if (filter.Date != null) {
				// The date goes in the path with hours and minutes, unlike getProgrammes, which
				// sends only the day.
				url += "/" + DateFormat.format("yyyyMMddkkmm", filter.Date);
			}

			String paramUrl = "?";
			if (filter.ChannelIds != null && filter.ChannelIds.length > 0) {
				// Ids and tags are joined with ';' and not URL-encoded. Example: ids a and b with
				// tag News give /programme/listnext?ids=a;b&tags=News; without tags a trailing &
				// is left.
				paramUrl += "ids=" + TextUtils.join(";", filter.ChannelIds)
						+ "&";
			}
			if (filter.Tags != null && filter.Tags.length > 0) {
				paramUrl += "tags=" + TextUtils.join(";", filter.Tags);
			}

			// A bare ? has length 1, so the query is only appended when some parameter was added.
			if (paramUrl.length() > 1) {
				url = url + paramUrl;
			}
		}
		
		// keep only programmes whose first category appears in the requested tags
		if (filter != null && filter.Tags != null && filter.Tags.length > 0) {
			// Tags are joined between ";" marks, so a category matches a whole tag only: tags
			// "News" and "Sport" give ";News;Sport;". Every programme needs at least one category,
			// or get(0) throws.
			StringBuilder sb =new StringBuilder(";");
            for(String s : filter.Tags)
              sb.append(s).append(';');
            String allTags = sb.toString();
            ArrayList<Programme> filtered = new ArrayList<Programme>();
            ArrayList<Programme> answer = getTvFromRestRequest(url).programmes;
            // an answer without programmes parses to null, as the unfiltered branch returns it
            if (answer == null)
            	return null;
            for(Programme programme : answer) {
            	// The match is case-sensitive, unlike getProgrammeFilter.
            	if (allTags.contains(";" + programme.categories.get(0).value + ";"))
            		filtered.add(programme);
            }
            return filtered;
		} else {
            // Returns the parsed list as is, which is null when the answer holds no programmes.
            return getTvFromRestRequest(url).programmes;
	    }
	}

	@Override
	public ArrayList<Programme> getProgrammes(ProgrammeFilter filter, boolean isFiltered, boolean isNoFilter)
			throws TvDataException {
		ArrayList<Programme> result;

		Log.e("tvonhand", "isDaylyFilterClicked = " + isFiltered);
	        
		
		// isFiltered false fetches from the server and replaces backupProgrammes; isFiltered true
		// reuses that list, whole when isNoFilter is true and tag-filtered on the client
		// otherwise.
		if (!isFiltered) {
			String url = "/programme/list";
			if (filter != null) {
				if (filter.Date != null) {
					url += "/" + DateFormat.format("yyyyMMdd", filter.Date);
				}

				String paramUrl = "?";
				if (filter.ChannelIds != null && filter.ChannelIds.length > 0) {
					paramUrl += "ids=" + TextUtils.join(";", filter.ChannelIds)
							+ "&";
				}
				if (filter.Tags != null && filter.Tags.length > 0) {
					paramUrl += "tags=" + TextUtils.join(";", filter.Tags)
							+ "&";
				}
				// Times are sent as hours and minutes. Example: BeginTime 08:30 and EndTime 22:00
				// add from=0830&to=2200.
				if (filter.BeginTime != null) {
					paramUrl += "from="
							+ DateFormat.format("HHmm", filter.BeginTime)
							+ "&";
				}
				if (filter.EndTime != null) {
					paramUrl += "to="
							+ DateFormat.format("HHmm", filter.EndTime);
				}

				if (paramUrl.length() > 1) {
					url = url + paramUrl;
				}
			}

          if (filter != null && filter.Date != null && filter.Tags != null)
              Log.e("tvonhand", DateFormat.format("yyyyMMdd", filter.Date) + "_"
						+ TextUtils.join(";", filter.Tags));
			// If this request throws, the assignment never runs and the previous backup list is
			// kept.
			backupProgrammes =   getTvFromRestRequest(url).programmes;
			Log.e("tvonhand","Backuped Programmes list");
			result = backupProgrammes;
			
		} else {
			if (isNoFilter) {
				// return backup list
				Log.e("tvonhand", "Return Backuped Programmes list");
				 // The shared list itself is returned, not a copy, so changes the caller makes
				 // alter the backup.
				 result = backupProgrammes;
			} else {
			// return filter list
				Log.e("tvonhand", "Return ProgrammeFilter");
               // With a non-null backup, a null filter or null Tags comes back as TvDataException.
               result = getProgrammeFilter(backupProgrammes, filter);
		}
		}
		
  		return result;
	}
	
	public ArrayList<Programme> getLocalProgrammes(ProgrammeFilter filter, boolean isFiltered, boolean isNoFilter)
			throws TvDataException {
		ArrayList<Programme> result;
		
		Log.e("tvonhand", "isDaylyFilterClicked(getLocalProgrammes) = " + isFiltered);
        
		if (!isFiltered) {
			try {
				// The path is OFFLINE_PATH, then the day as yyyyMMdd, then the first channel id
				// with dots turned to spaces plus .tv, so id vtv.1 gives file vtv 1.tv. A null
				// filter, Date or ChannelIds, an empty id array, or a missing or unreadable file
				// all end in the catch, returning null and leaving the backup unchanged.
				backupProgrammes = getTvFromLocal(Utility.OFFLINE_PATH
						+ "/" + DateFormat.format("yyyyMMdd", filter.Date) + "/" + filter.ChannelIds[0].replace('.', ' ') + ".tv").programmes;
			} catch (Exception e) {
				return null;
			}
			Log.e("tvonhand", "Backup program list(getLocalProgrammes)");
			result = backupProgrammes;
		} 
		else {
			if (isNoFilter){
			   // return backup list 
				Log.e("tvonhand", "Return Backup(getLocalProgrammes)");
			   result = backupProgrammes;
			} else {
			   // return filter list 
				Log.e("tvonhand", "Return getProgrammeFilter(getLocalProgrammes)");
				result = getProgrammeFilter(backupProgrammes ,filter);	
			}	
			
		}
		return result;
	}
	
	@Override
	public ArrayList<Tag> getTags() throws TvDataException {
	    return getTvFromRestRequest("/tag/list").tags;
	}
	
	public ArrayList<Tag> getLocalTags() {
		try {
			// Same null-or-non-empty result as getAllLocalChannels.
			ArrayList<Tag> tgs = getTvFromLocal(Utility.OFFLINE_PATH
					+ "/tags.tv").tags;
		if ((tgs == null) || (tgs.size() < 1))
			return null;
		    return tgs;
		} catch (Exception e) {
			return null;
	}
	}
	
    public static ArrayList<VideoOffline> getVideoOfflines(Calendar date, String channelId) throws TvDataException {
    	// Only the day of the date is sent, and channelId is not URL-encoded.
    	final String url = "/VideoOffline/list/" + DateFormat.format("yyyyMMdd", date) + "?ids=" + channelId;
    	return getTvFromRestRequest(url).videoofflines;
    }
    
    public static ArrayList<VideoOffline> getVideoOfflineChannelLists() throws TvDataException {
    	final String url = "/VideoOffline/channellist/";
    	// Reads the videoofflinechannellists list of the parsed answer, not videoofflines.
    	return getTvFromRestRequest(url).videoofflinechannellists;
    }
    
    public static ArrayList<VideoOffline> getVideoOfflinesSearch(String keyword) throws TvDataException {
    	Log.e("tvonhand", "Search " + keyword);
    	final String url = "/VideoOffline/search?key=" + URLEncoder.encode(keyword);
    	return getTvFromRestRequest(url).videoofflines;
    }

	@Override
	public void clearChannelIcons(ArrayList<Channel> chs) {
		throw new UnsupportedOperationException("Not available for server file implementation");
	}

	@Override
	public ArrayList<Programme> search(String keyword, int page)
			throws TvDataException {
		// Example: keyword news and page 2 request /search?key=news&p=2.
		final String url = "/search?key=" + URLEncoder.encode(keyword) + "&p="+page;
		return getTvFromRestRequest(url).programmes;
	}
	
	/**
	 * Other showings of a programme: the service's search for the title, keeping the programmes
	 * with that title (and that subtitle, when a non-blank one is given) that start at or after
	 * beginTime.
	 */
	public ArrayList<Programme> searchSimilar(String title, String subtitle, Date beginTime)
			throws TvDataException {
		ArrayList<Programme> similar = new ArrayList<Programme>();
		ArrayList<Programme> page;
		int p = 0;
		// Pages are fetched from 0 while each returns exactly 50 programmes; a shorter or null
		// page ends the loop, so a final full page costs one more request.
		do {
			page = search(title, p++);
			if (page == null)
				break;
			for (Programme programme : page) {
				// Titles and subtitles are compared case-sensitively against the first entry of
				// each list, and a programme starting exactly at beginTime is kept.
				if (programme.titles.size() > 0 && title.equals(programme.titles.get(0).value)
						&& (subtitle == null || subtitle.trim().length() == 0
								|| (programme.subTitles.size() > 0 && subtitle.equals(programme.subTitles.get(0).value)))
						&& !programme.start.date.before(beginTime))
					similar.add(programme);
			}
		} while (page.size() == 50);
		return similar;
	}
	
	/**
	 * A programme matches when its first category equals one of the tags, ignoring case. An
	 * exception, e.g. from null Tags, becomes a TvDataException.
	 */
	public ArrayList<Programme> getProgrammeFilter(ArrayList<Programme> programmes, ProgrammeFilter filter) throws TvDataException
	{
		ArrayList<Programme> filtered = new ArrayList<Programme>();
		Programme currentItem = null;
		
		Log.e("TVonHand", "Filter on client - start");
		// A null list gives an empty result, not null.
		if (programmes != null){
			try{	
			for (int i = 0; i < programmes.size(); i++) {
				currentItem = programmes.get(i);

				// Programmes without categories, or whose first category has no value, are
				// skipped.
				if (currentItem.categories.size() > 0
						&& currentItem.categories.get(0).value != null)
					for (String tag : filter.Tags)
						if (currentItem.categories.get(0).value.equalsIgnoreCase(tag)) {
							filtered.add(currentItem);
							// break keeps a programme from being added twice when Tags repeats a
							// matching value.
							break;
						}

			}
			} catch (Exception e) {
				throw new TvDataException("Error filtering programmes", e);
			 }
			Log.e("TVonHanrod", "Filter on client - end");	
		}
		
		return  filtered;
		
	}

}
