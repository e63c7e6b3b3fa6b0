package com.fr.general;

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
}
