/*
 * Units in which a Length value can be given.
 */
package com.miratix.xmltv;

public enum LengthUnits {
    seconds,
    minutes,
    hours
}
