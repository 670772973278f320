/*
 * Groups a programme's credited people by role: actors as Actor objects, every other role as plain
 * name strings.
 */
package com.miratix.xmltv;

import java.util.ArrayList;

public class Credits {
    public ArrayList<String> directors;
    public ArrayList<Actor> actors;
    public ArrayList<String> writers;
    public ArrayList<String> adapters;
    public ArrayList<String> producers;
    public ArrayList<String> composers;
    public ArrayList<String> editors;
    public ArrayList<String> presenters;
    public ArrayList<String> commentors;
    public ArrayList<String> guests;
    
    /**
     * All ten lists start empty, never null, so callers can add to or iterate over any of them
     * without a null check.
     */
    public Credits() {
        directors = new ArrayList<String>();
        actors = new ArrayList<Actor>();
        writers = new ArrayList<String>();
        adapters = new ArrayList<String>();
        producers = new ArrayList<String>();
        composers = new ArrayList<String>();
        editors = new ArrayList<String>();
        presenters = new ArrayList<String>();
        commentors = new ArrayList<String>();
        guests = new ArrayList<String>();
    }
}
