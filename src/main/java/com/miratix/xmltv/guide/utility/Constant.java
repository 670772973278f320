/*
 * Shared constants for intents, the options menu and the live stream service. The live stream
 * addresses are built once, when the class loads, from Utility.getHostUrl.
 */
package com.miratix.xmltv.guide.utility;

import com.miratix.xmltv.business.Utility;

/**
 * Keys, menu positions and service addresses shared by the guide screens.
 */
public class Constant {
	/** Intent extra: true asks the receiving screen to close the app. */
	public static final String EXIT_APP = "EXIT_APP";
	/** Positions in the options menu R.layout.menu: update, setting, about, exit. */
	public static final int MENU_SETTING_INDEX = 1;
	/**
	 * Positions count from 0, so update is at 0 and exit at 3.
	 */
	public static final int MENU_ABOUT_INDEX = 2;
	/** JSON list of LiveStreamUrl, and that list's version text. */
	public static final String LIVE_STREAM_URL = Utility.getHostUrl() + "livestream/list";
	public static final String LIVE_STREAM_VERSION = Utility.getHostUrl() + "livestream/version";
	/** Cache file of the live stream list; %s is its version. */
	public static final String LIVE_STREAM_CATCH_NAME = "livestream_%s.json";
	public static final String ABOUT_URL = "file:///android_asset/about.html";
}
