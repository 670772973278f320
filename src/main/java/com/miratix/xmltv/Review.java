/*
 * A review with its type, text or url, plus a source string and a reviewer string.
 */
package com.miratix.xmltv;

public class Review {
    public ReviewType type;
    public String source;
    public String reviewer;
    
    public Review(ReviewType type, String source, String reviewer) {
        this.type = type;
        this.source = source;
        this.reviewer = reviewer;
    }
}
