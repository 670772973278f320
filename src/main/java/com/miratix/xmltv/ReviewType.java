/*
 * Tells whether a Review holds review text or a url.
 */
package com.miratix.xmltv;

public enum ReviewType {
    text,
    url
}
