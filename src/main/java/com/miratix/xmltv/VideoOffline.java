/*
 * Data for one offline video: ids, title, subtitle, picture, url and a Date.
 */
package com.miratix.xmltv;

public class VideoOffline {
public String id;
public String channelID;
public String title;
public String subtitle;
public String picture;
public String url;
public Date date;
public VideoOffline() {
	
}
}
