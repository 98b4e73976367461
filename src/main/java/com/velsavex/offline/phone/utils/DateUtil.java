/*
 * Computes the first and last millisecond of the calendar day that contains a timestamp, in the
 * default time zone.
 */
package com.velsavex.offline.phone.utils;

import java.util.Calendar;

/**
 * Day bounds in local time.
 */
public class DateUtil {

    public static long getDateBegin(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static long getDateEnd(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getDateBegin(millis));
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        // Next midnight minus 1 ms gives 23:59:59.999 of the same day; adding a calendar day
        // rather than 24 hours stays right on daylight-saving days.
        return calendar.getTimeInMillis() - 1;
    }
}
