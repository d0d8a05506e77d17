package com.welvivik.driverapp.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting and parsing in the phone's time zone.
 */
public class TimeUtil {

    private TimeUtil() {
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    /** e.g. 20240131 (the form the trip API uses for days). */
    public static String getDate_yyyyMMdd(long time) {
        return format("yyyyMMdd", time);
    }

    /** e.g. 2024-01-31 */
    public static String getDate_yyyyMMdd1(long time) {
        return format("yyyy-MM-dd", time);
    }

    /** e.g. 2024-01-31 08:05 */
    public static String getDate_yyyyMMddHHmm(long time) {
        return format("yyyy-MM-dd HH:mm", time);
    }

    /** e.g. 2024-01-31 08:05:09 */
    public static String getDate_yyyyMMddHHmmss(long time) {
        return format("yyyy-MM-dd HH:mm:ss", time);
    }

    /** e.g. 01-31 08:05 */
    public static String getDate_MMddHHmm(long time) {
        return format("MM-dd HH:mm", time);
    }

    /** Parses a yyyyMMdd day; null when it is not one. */
    public static Date stringToDate(String yyyyMMdd) {
        if (yyyyMMdd == null) {
            return null;
        }
        try {
            return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).parse(yyyyMMdd);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Parses a time in the given SimpleDateFormat pattern to milliseconds. */
    public static long stringToLong(String time, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern, Locale.CHINA).parse(time).getTime();
    }

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }
}
