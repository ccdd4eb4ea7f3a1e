/*
 * Date helpers for testing whether two times fall on the same calendar day, converting seconds to
 * milliseconds, and formatting with a pattern in the default locale.
 */
package com.ss.union.gamecommon.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /**
     * Both times in milliseconds, compared in the device's time zone.
     */
    public static boolean isSameDay(long firstMillis, long secondMillis) {
        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(firstMillis);
        Calendar second = Calendar.getInstance();
        second.setTimeInMillis(secondMillis);
        // Year and day of year must both match; comparing the day of year alone would pair the
        // same date in different years.
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Server times are in seconds.
     */
    public static long toMillis(long seconds) {
        return seconds * 1000L;
    }

    public static String formatDate(Date date, String pattern) {
        // A new SimpleDateFormat is built on each call, so no formatter is shared between threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }
}
