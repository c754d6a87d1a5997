/*
 * Calendar date helpers in the device's default time zone, plus formatting of playback positions.
 */
package com.jalvinia.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class XgoTimeUtils {

    /** Yesterday as yyyy-MM-dd. */
    public static String beforeDay() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.add carries into the month and year, e.g. on 1 March it gives the last day of
        // February.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(calendar.getTime());
    }

    public static int getDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public static int getHour(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    /** Seconds as m:ss, or h:mm:ss from an hour on. */
    public static String stringForTime(int seconds) {
        int h = seconds / 3600;
        // Minutes wrap at 60 so hours aren't counted twice; e.g. 3725 s gives "1:02:05", while 125
        // s gives "02:05".
        int m = seconds / 60 % 60;
        int s = seconds % 60;
        return h > 0 ? String.format(Locale.CHINA, "%d:%02d:%02d", h, m, s)
                : String.format(Locale.CHINA, "%02d:%02d", m, s);
    }

    /** Milliseconds as mm:ss. */
    public static String duration2Str(int millis) {
        // Integer division drops leftover milliseconds, e.g. 1999 ms shows as "00:01".
        return stringForTime(millis / 1000);
    }
}
