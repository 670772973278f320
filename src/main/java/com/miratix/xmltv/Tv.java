/*
 * Root of a parsed listing: source and generator info, the document Date, and lists of channels,
 * programmes, tags and two VideoOffline lists, all five starting empty. v logs the header fields,
 * then each channel and programme.
 */
package com.miratix.xmltv;

import android.util.Log;

import java.util.ArrayList;

public class Tv {
    public String sourceInfoUrl;
    public String sourceInfoName;
    public String sourceDataUrl;
    
    public String generatorInfoName;
    public String generatorInfoUrl;
    
    public Date date;
    public ArrayList<Channel> channels;
    public ArrayList<Programme> programmes;
    public ArrayList<Tag> tags;
    public ArrayList<VideoOffline> videoofflines;
    public ArrayList<VideoOffline> videoofflinechannellists;
    
    
    public Tv() {
        channels = new ArrayList<Channel>();
        programmes = new ArrayList<Programme>();
        tags = new ArrayList<Tag>();
        videoofflines = new ArrayList<VideoOffline>();
        videoofflinechannellists = new ArrayList<VideoOffline>();
    }
    
    /**
     * A null date logs as an empty string. Channels and programmes are logged in list order, and
     * Channel.v calls icon.v, so every channel needs a non-null icon here.
     */
    public void v() {
        Log.v("xmltv", "Generated date - " + (date != null ? date.toString() : ""));
        
        Log.v("xmltv", "Source info url - " + sourceInfoUrl);
        Log.v("xmltv", "Source info name - " + sourceInfoName);
        Log.v("xmltv", "Source data url - " + sourceDataUrl);
        
        Log.v("xmltv", "Generator info name - " + generatorInfoName);
        Log.v("xmltv", "Generator info url - " + generatorInfoUrl);
        
        for (Channel channel : channels) {
            channel.v("Channel");
        }
        
        for (Programme programme : programmes) {
            programme.v();
        }
    }
}
