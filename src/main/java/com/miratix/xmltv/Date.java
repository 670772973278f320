package com.miratix.xmltv;

import java.util.TimeZone;

/**
 * Keeps the parsed fields plus a java.util.Date built from them in the default time zone. tz is
 * kept separately and is not applied to date.
 */
public class Date {
    public Integer year;
    public Integer month;
    public Integer day;
    public Integer hour;
    public Integer minute;
    public Integer second;
    public String timezone;
    
    public final java.util.Date date;
    public final TimeZone tz;
    
    public Date(Integer year, Integer month, Integer day, Integer hour, Integer minute, Integer second, String timezone) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
        this.second = second;
        this.timezone = timezone;
        
        // year must be non-null. month is 1-based and is shifted to 0-based; a null month or 0
        // becomes January, and a null day or 0 the first. For example, 2012, 3, 5 gives 5 March 2012.
        this.date = new java.util.Date(year.intValue() - 1900,
                                       (month != null && month > 0) ? month.intValue() - 1 : 0,
                                       (day != null && day > 0) ? day.intValue() : 1,
                                       (hour != null) ? hour.intValue() : 0,
                                       (minute != null) ? minute.intValue() : 0,
                                       (second != null) ? second.intValue() : 0);
        
        // An empty timezone string also leaves tz null. A numeric offset such as "+0100" is read
        // as "GMT+0100".
        if (timezone != null && timezone.length() > 0) {
            this.tz = TimeZone.getTimeZone((timezone.startsWith("+") || timezone.startsWith("-") ? "GMT" : "") + timezone);
        } else {
            this.tz = null;
        }
    }
}
