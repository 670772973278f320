/*
 * Holds the present, colour, aspect and quality video strings for a Programme.
 */
package com.miratix.xmltv;

public class Video {
    public String present;
    public String colour;
    public String aspect;
    public String quality;
    
    public Video() {
    }
}
