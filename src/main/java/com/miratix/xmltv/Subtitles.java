/*
 * Subtitle type and language for a programme; both start null.
 */
package com.miratix.xmltv;

public class Subtitles {
    public SubtitlestType type;
    public I18nValue language;
    
    public Subtitles() {
    }
}
