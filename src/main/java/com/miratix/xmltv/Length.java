/*
 * A programme length given as a number together with its unit.
 */
package com.miratix.xmltv;

public class Length {
    public long value;
    public LengthUnits units;
    
    public Length(long value, LengthUnits units) {
        this.value = value;
        this.units = units;
    }
}
