/*
 * Records the start Date and the channel string of an earlier showing.
 */
package com.miratix.xmltv;

public class PreviouslyShown {
    public Date start;
    public String channel;
    
    public PreviouslyShown(Date start, String channel) {
        this.start = start;
        this.channel = channel;
    }
}
