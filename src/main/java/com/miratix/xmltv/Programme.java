/*
 * One programme listing: its channel, start and stop Dates, single optional attributes, and lists
 * for multi-valued fields such as titles, ratings and urls.
 */
package com.miratix.xmltv;

import android.text.format.DateFormat;

import java.util.ArrayList;

public class Programme {
    public Date start;
    public Date stop;
    public String channel;
    public Date pdcStart;
    public Date vpsStart;
    public PreviouslyShown previouslyShown;
    public Length length;
    public boolean isNew;
    public I18nValue premiere;
    public I18nValue lastChance;
    public String clumpidx;
    public String videoplus;
    public Integer showview;
    public Video video;
    public Audio audio;
    public Date date;
    
    public ArrayList<I18nValue> titles;
    public ArrayList<I18nValue> subTitles;
    public ArrayList<I18nValue> categories;
    public ArrayList<String> genre;
    public ArrayList<I18nValue> countries;
    public ArrayList<I18nValue> desces;
    public ArrayList<EpisodeNum> episodeNums;
    public ArrayList<Icon> icons;
    public ArrayList<I18nValue> languages;
    public ArrayList<I18nValue> origLanguages;
    public ArrayList<Rating> ratings;
    public ArrayList<Review> reviews;
    public ArrayList<Rating> starRatings;
    public ArrayList<Subtitles> subtitles;
    public ArrayList<String> urls;
    public Credits credits;
    
    /**
     * Every list field starts empty, but credits, the Date fields and the other single objects
     * start null and must be set before use.
     */
    public Programme() {
        titles = new ArrayList<I18nValue>();
        subTitles = new ArrayList<I18nValue>();
        categories = new ArrayList<I18nValue>();
        genre = new ArrayList<String>();
        countries = new ArrayList<I18nValue>();
        desces = new ArrayList<I18nValue>();
        episodeNums = new ArrayList<EpisodeNum>();
        icons = new ArrayList<Icon>();
        languages = new ArrayList<I18nValue>();
        origLanguages = new ArrayList<I18nValue>();
        ratings = new ArrayList<Rating>();
        reviews = new ArrayList<Review>();
        starRatings = new ArrayList<Rating>();
        subtitles = new ArrayList<Subtitles>();
        urls = new ArrayList<String>();
    }
    
    /**
     * Joins channel, a dot and start.date formatted as year, month, day, hour and minute. For
     * example, channel "bbc1" starting 14:30 on 5 March 2012 gives "bbc1.201203051430". start must
     * be non-null, and start.tz is not applied.
     */
    public String getUniqueId() {
       return channel + "." + DateFormat.format("yyyyMMddkkmm", start.date);
    }
    
    /**
     * The first url is taken as the trailer, so getTrailer returns null when urls is empty.
     */
    public boolean hasTrailer() {
        return urls.size() > 0;
    }
    
    public String getTrailer() {
        return hasTrailer() ? urls.get(0) : null;
    }
    
    public void v() {
    }
}
