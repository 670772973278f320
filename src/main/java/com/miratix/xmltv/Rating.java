/*
 * A rating value with its system string and icons; the icon list starts empty.
 */
package com.miratix.xmltv;

import java.util.ArrayList;

public class Rating {
    public String system;
    public String value;
    public ArrayList<Icon> icons;
    
    public Rating() {
        icons = new ArrayList<Icon>();
    }
}
