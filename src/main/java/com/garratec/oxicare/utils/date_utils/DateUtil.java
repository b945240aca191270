/*
 * Each call builds a new SimpleDateFormat, so no formatter is shared between calls or threads.
 * Both methods format in the device's default zone and locale.
 */
package com.garratec.oxicare.utils.date_utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats epoch milliseconds in the device's time zone.
 */
public class DateUtil {
    public static String YEAR_MONTH_DAY_HOUR_MINUTE_SECOND(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(time));
    }

    public static String HOUR_MINUTE_SECOND(long time) {
        return new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date(time));
    }
}
