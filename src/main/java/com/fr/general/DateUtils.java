package com.fr.general;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date conversions.
 */
public class DateUtils {

    private DateUtils() {
    }

    /**
     * The year of a date as an Integer (for YEAR columns); any other value is returned as it is.
     */
    public static Object date2Year(Object value) {
        if (!(value instanceof Date)) {
            return value;
        }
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
}
