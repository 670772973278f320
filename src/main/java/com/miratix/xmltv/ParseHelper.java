/*
 * Turns a date string into a Date by matching it against one pattern and passing the parsed
 * numbers and timezone text to the Date constructor.
 */
package com.miratix.xmltv;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParseHelper {
    
    /**
     * Group 3 is a four-digit year, 4 and 5 are an optional month and day, 7 to 9 are hour, minute
     * and second present only all together, and 11 is a timezone after whitespace. For example,
     * "20120305143000 +0100" gives 2012, 03, 05, 14, 30, 00 and "+0100". find() lets the match
     * start anywhere and ignores trailing text.
     */
    private static final Pattern s_pattern = Pattern.compile("(((\\d{4})(\\d{2})?(\\d{2})?)((\\d{2})(\\d{2})(\\d{2}))?)(\\s([-+]\\d{4}|[A-Z]{3}))?");
    
    /**
     * Returns null for a null or empty string, and throws XmltvParseException when no part of the
     * string matches.
     */
    public static Date createDate(String dateString) throws XmltvParseException {
        
        Date result = null;
        if (dateString != null && dateString.length() != 0) {
            Matcher m = s_pattern.matcher(dateString);
            if (m.find()) {
                int gcount = m.groupCount();
                assert(gcount > 3);
                
                int year;
                // A missing month stays 0, which Date maps to January; a missing day stays 0,
                // which Date maps to the first.
                int month = 0; // Calendar.JANUARY
                int day = 0;
                int hour = 0;
                int minute = 0;
                int second = 0;
                
                year = Integer.parseInt(m.group(3));
                
                if (m.group(4) != null) {
                    month = Integer.parseInt(m.group(4));
                }
                
                if (m.group(5) != null) {
                    day = Integer.parseInt(m.group(5));
                }
                
                if (m.group(7) != null) {
                    hour = Integer.parseInt(m.group(7));
                    minute = Integer.parseInt(m.group(8));
                    second = Integer.parseInt(m.group(9));
                }
                
                String tz = m.group(11);
                
                result = new Date(year, month, day, hour, minute, second, tz);
            }
            else {
                throw new XmltvParseException("Invalid date value: " + dateString);
            }
        }
        
        return result;
    }
}
