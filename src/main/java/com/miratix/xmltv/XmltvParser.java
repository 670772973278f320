/*
 * Parses input into a Tv, either from a raw InputStream or from an XmlPullParser.
 */
package com.miratix.xmltv;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public interface XmltvParser {
    public Tv parse(InputStream is) throws XmltvParseException;
    public Tv parse(XmlPullParser parser) throws XmltvParseException;
}
