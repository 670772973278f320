/*
 * A string value paired with its lang string; Programme keeps many lists of these.
 */
package com.miratix.xmltv;

public class I18nValue {
    public String lang;
    public String value;
    
    public I18nValue(String lang, String value) {
        this.lang = lang;
        this.value = value;
    }
}
