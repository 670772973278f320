/*
 * Every public track method pairs its argument with a fixed category and action and passes them to
 * trackEvent, which writes one info line to the Android log. Nothing is sent anywhere or stored.
 */
package com.miratix.xmltv.guide.utility;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics service, which no registry serves: each event (category, action,
 * label) goes to the log under the tag "MyTracker".
 */
public class MyTracker {
	private static final String TAG = "MyTracker";

	public MyTracker(Context context) {
	}

	private void trackEvent(String category, String action, String label) {
		// A line reads "category / action / label", e.g. trackSearch("news") logs "Programme /
		// Search / news".
		Log.i(TAG, category + " / " + action + " / " + label);
	}

	public void trackPage(String page) {
		trackEvent("Page", "View", page);
	}

	public void trackTimeOpenApp(String time) {
		trackEvent("App", "Open", time);
	}

	public void trackDeviceModel(String model) {
		trackEvent("App", "DeviceModel", model);
	}

	public void trackCategories(String category) {
		trackEvent("Programme", "Category", category);
	}

	public void trackSearch(String query) {
		trackEvent("Programme", "Search", query);
	}

	public void trackShare(String title) {
		trackEvent("Programme", "Share", title);
	}

	/**
	 * Shares the Programme category with search and share; only the action tells alarm events
	 * apart.
	 */
	public void trackAlarm(String category) {
		trackEvent("Programme", "Alarm", category);
	}

	public void trackFavourite(String channel) {
		trackEvent("Channel", "Favourite", channel);
	}

	public void trackDailyChannel(String channel) {
		trackEvent("Channel", "Daily", channel);
	}

	public void trackVideoChannel(String channel) {
		trackEvent("Video", "Channel", channel);
	}

	public void trackVideoProgramPlay(String title) {
		trackEvent("Video", "Play", title);
	}

	public void trackVideoProgramDownload(String title) {
		trackEvent("Video", "Download", title);
	}

	public void trackVideoFileDownload(String fileName) {
		trackEvent("Video", "DownloadFile", fileName);
	}

	public void trackUpdate() {
		// No label is passed, so the line ends "Update / Start / null".
		trackEvent("Update", "Start", null);
	}

	public void trackCancelUpdate() {
		trackEvent("Update", "Cancel", null);
	}
}
