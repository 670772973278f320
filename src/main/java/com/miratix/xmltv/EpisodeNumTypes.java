/*
 * Names the numbering systems that an EpisodeNum can use.
 */
package com.miratix.xmltv;

public enum EpisodeNumTypes {
    xmltv_ns,
    dd_progid,
    onscreen
}
