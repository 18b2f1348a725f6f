package com.common.lib.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats times given in milliseconds since the epoch, in the default time zone.
 */
public class TimeUtils {

    /**
     * e.g. "07-29 14:05".
     */
    public static String MM_DD_HH_mm_Format(long time) {
        return new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
    }

    /**
     * e.g. "2015-07-29 14:05".
     */
    public static String yyyy_MM_DD_HH_mm_format(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
    }
}
