/*
 * Checked exception for parse failures; ParseHelper throws it when a date string does not match
 * its pattern.
 */
package com.miratix.xmltv;

public class XmltvParseException extends Exception {
    
    private static final long serialVersionUID = 1L;
    
    public XmltvParseException(String string) {
        super(string);
    }
    
    public XmltvParseException(Exception e) {
        super(e);
    }
}
