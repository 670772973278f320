/*
 * Holds app-wide constants and a few helpers: one picks the service base URL, one probes whether
 * that service is reachable, and one reads a raw resource into a single string. Preference keys,
 * language codes and storage paths are plain statics that other classes look up;
 * isNetworkAvailable and current_date are mutable statics any class can set.
 */
package com.miratix.xmltv.business;

import android.app.Activity;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

public class Utility {

	/**
	 * These start as false and null, and nothing here updates them, so readers see whatever
	 * another class last stored.
	 */
	public static boolean isNetworkAvailable = false;
	public static Date current_date = null;
	
	public enum PROVIDER_SOURCE_TYPE{
		Local_site,
		Public_host
	}
	public static String CHANNEL_VERSION = "channel-version";
	public static String APPLICATION_VERSION = "application-version";

	public static final PROVIDER_SOURCE_TYPE PROVIDER_SOURCE = PROVIDER_SOURCE_TYPE.Public_host;

	/**
	 * The system property xmltv.host, when set, points runs and tests at another service (e.g.
	 * "http://127.0.0.1:18080/"). Otherwise PROVIDER_SOURCE, final and set to Public_host, gives
	 * the public host unless that constant is changed.
	 */
	public static String getHostUrl() {
		String host = System.getProperty("xmltv.host");
		if (host != null) {
			return host;
		}
		if (PROVIDER_SOURCE == PROVIDER_SOURCE_TYPE.Local_site) {
			return "http://192.168.2.212/xmltv";
		}
		return "http://tv-guide-service.example/";
	}
	
	// Connects to the service, so an unreachable host or no network gives false.
	public static boolean checkConnectionToXmlTvService() {
		String url = getHostUrl() + "/channel/list";
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// connect() opens the link without reading a response, so any HTTP status, errors
			// included, counts as reachable; only an IOException, such as an unknown host or a
			// refused connection, returns false.
			connection.connect();
			connection.disconnect();
			return true;
			
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}		
	}
	
	public static String readContentFromResource(Activity activity, int resourceId) {
		StringBuilder result = new StringBuilder();
		try {
			InputStreamReader isr = new InputStreamReader(activity.getResources()
					.openRawResource(resourceId));
			BufferedReader br = new BufferedReader(isr);
			String line = null;
			// readLine drops line breaks and nothing re-adds them, so a resource with "a" and "b"
			// on two lines yields "ab".
			while ((line = br.readLine()) != null) {
				result.append(line);
			}
			br.close();

		} catch (IOException e) {
			// On a read failure the text gathered so far, possibly empty, is returned instead of
			// an exception.
			Log.e("tvonhand", "Could not read from template.", e);
		}
		return result.toString();
	}
	
	
	public static String SOUND_STATUS = "sound-status";
	public static String LANGUAGE = "language";
	public static String SHARED_PREFERENCES = "Xmltv-guide-shared-preferences";
	public static String FAVOURITE_TAGS = "favourite-tags";
	public static String FAVOURITE_CHANNELS = "favourite-channels";
	public static int LANG_EN = 1;
	public static int LANG_VI = 0;
	public static String STR_LANG_EN = "en";
	public static String STR_LANG_VI = "vi";
	public static String STR_LANG_DEF = "en";

	public static String OFFLINE_PATH = "/sdcard/tvonhand/offline";
	public static String LIVE_STREAM_PATH = "/sdcard/tvonhand/livestream";
	public static String CHANNEL_PATH = "/sdcard/tvonhand/channel-icons";

}
