package com.fr.general;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * The server's default formats.
 */
public class DefaultValues {

    /**
     * A new format each call, as formats are not safe between threads: "yyyy-MM-dd HH:mm:ss".
     */
    public DateFormat getDateTimeFormat() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }
}
