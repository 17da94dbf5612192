package com.quaralia.core.utils.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Stand-in for the framework's date helpers.
 */
public class EpointDateUtil
{
    public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static String convertDate2String(Date date, String pattern) {
        if (date == null) {
            return null;
        }
        return new SimpleDateFormat(pattern == null ? DEFAULT_PATTERN : pattern).format(date);
    }

    public static String convertDate2String(Date date) {
        return convertDate2String(date, "yyyy-MM-dd");
    }

    /** Parses text with the pattern; null when the text is blank or does not match. */
    public static Date convertString2Date(String text, String pattern) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern == null ? DEFAULT_PATTERN : pattern).parse(text.trim());
        }
        catch (ParseException e) {
            return null;
        }
    }

    public static String convertLongToDate(long millis) {
        return convertDate2String(new Date(millis), DEFAULT_PATTERN);
    }

    public static Date addMinute(Date date, int minutes) {
        return new Date(date.getTime() + minutes * 60000L);
    }

    /** Whole days from the second date to the first, counted on calendar days. */
    public static int compareDateOnDay(Date first, Date second) {
        return (int) ((startOfDay(first) - startOfDay(second)) / 86400000L);
    }

    private static long startOfDay(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // a daylight-saving hour must not change the day count
        return c.getTimeInMillis() + c.get(Calendar.DST_OFFSET);
    }

    public static int getIntervalDays(Date start, Date end) {
        return compareDateOnDay(end, start);
    }

    private static int field(Date date, int field) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(field);
    }

    public static int getHourOfDate24(Date date) {
        return field(date, Calendar.HOUR_OF_DAY);
    }

    public static int getMinuteOfDate(Date date) {
        return field(date, Calendar.MINUTE);
    }

    public static int getSecondOfDate(Date date) {
        return field(date, Calendar.SECOND);
    }

    /** A timestamp from "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd" text. */
    public static java.sql.Timestamp getSqlTimestamp(String text) {
        Date d = convertString2Date(text, DEFAULT_PATTERN);
        if (d == null) {
            d = convertString2Date(text, "yyyy-MM-dd");
        }
        return d == null ? null : new java.sql.Timestamp(d.getTime());
    }
}
