/*
 * Formats millisecond values as text, as either clock times or durations.
 */
package com.jalvinia.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time formatting for the recording screens.
 */
public class TimeUtils {

    /** Formats a time in ms with the pattern; "mm:ss" formats a duration. */
    public static String longToString(long time, String pattern) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        // Patterns without a year count as durations and are formatted in GMT, so the device's
        // time zone adds no offset; e.g. 65000 with "mm:ss" gives "01:05".
        if (!pattern.contains("yy")) {
            format.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
        }
        return format.format(new Date(time));
    }

    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }
}
