/*
 * Holds the present and stereo audio strings that a Programme can carry.
 */
package com.miratix.xmltv;

public class Audio {
    
    public String present;
    public String stereo;
    
    public Audio() {
    }
 
}
