/*
 * Kinds of subtitles that a Subtitles object can have.
 */
package com.miratix.xmltv;

public enum SubtitlestType {
    teletext,
    onscreen,
    deaf_signed
}
