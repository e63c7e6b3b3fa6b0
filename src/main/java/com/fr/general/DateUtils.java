package com.fr.general;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers.
 */
public class DateUtils {

    /**
     * Tried in this order, but a text is only parsed by a pattern of its own length. "2017-07-20"
     * (10 characters) tries "yyyy-MM-dd" and "yyyy/MM/dd" only.
     */
    private static final String[] PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd"};

    private DateUtils() {
    }

    /**
     * The year of a date as an Integer (for YEAR columns); any other value is returned as it is.
     */
    public static Object date2Year(Object value) {
        if (!(value instanceof Date)) {
            return value;
        }
        // The default time zone applies, so the year is that of the local date.
        Calendar c = Calendar.getInstance();
        c.setTime((Date) value);
        return Integer.valueOf(c.get(Calendar.YEAR));
    }

    /**
     * The date with every field down to the millisecond and no separator, fit for a file name:
     * 20240131235959123.
     */
    public static String getDate2AllIncludeSSS(Date date) {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(date);
    }

    /**
     * The value as a date: a Date or Calendar as it is, a number as milliseconds, a text in one
     * of the usual forms (2017-07-20, 2017-07-20 10:30:00, 2017/07/20). Otherwise null when
     * returnNull, else the current date.
     */
    public static Date object2Date(Object value, boolean returnNull) {
        if (value instanceof Date) {
            return (Date) value;
        }
        if (value instanceof Calendar) {
            return ((Calendar) value).getTime();
        }
        if (value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        if (value != null) {
            String text = value.toString().trim();
            for (String pattern : PATTERNS) {
                // A new format for each try, since SimpleDateFormat keeps state and is not for
                // sharing between threads.
                SimpleDateFormat format = new SimpleDateFormat(pattern);
                // Strict: "2017-02-30" fails instead of rolling into March.
                format.setLenient(false);
                try {
                    // parse accepts text with characters left after the date, so the lengths must
                    // match. "2017-7-20" (9 characters) fits no pattern and is not a date.
                    if (text.length() == pattern.length()) {
                        return format.parse(text);
                    }
                } catch (ParseException e) {
                    // the next form
                }
            }
        }
        return returnNull ? null : new Date();
    }

    /**
     * The text as a date in one of the usual forms (see object2Date); otherwise null when
     * returnNull, else the current date.
     */
    public static Date string2Date(String text, boolean returnNull) {
        return object2Date(text, returnNull);
    }

    /**
     * Midnight (local time) of the day; the month counts from 1.
     */
    public static Date createDate(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // Without clear, the hour, minute, second and millisecond would be those of now.
        c.clear();
        // Calendar counts months from 0, so month 1 is January.
        c.set(year, month - 1, day);
        return c.getTime();
    }
}
