/*
 * Each call returns a new XmltvPullParser as the XmltvParser.
 */
package com.miratix.xmltv;

public class XmltvParserFactory {
    
    public static XmltvParser createXmltvParser() {
        return new XmltvPullParser();
    }
}
