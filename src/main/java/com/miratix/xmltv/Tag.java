/*
 * An id and value string pair; Tv keeps a list of these.
 */
package com.miratix.xmltv;

public class Tag {
    public String id;
    public String value;
    
    public Tag(String id, String value) {
        this.id = id;
        this.value = value;
    }
}
