/*
 * Pairs an episode number string with the numbering system it is written in.
 */
package com.miratix.xmltv;

public class EpisodeNum {
    public String value;
    public EpisodeNumTypes system;

    public EpisodeNum(String value, EpisodeNumTypes system) {
        this.value = value;
        this.system = system;
    }
}
