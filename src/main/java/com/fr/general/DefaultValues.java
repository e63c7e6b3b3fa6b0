package com.fr.general;

import java.awt.Font;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * The defaults of the server: the font of a cell that names none is SimSun 9pt; dates with times
 * are "yyyy-MM-dd HH:mm:ss".
 */
public class DefaultValues {

    /**
     * One font object shared by all its callers. FRFont is never changed, so handing it out needs
     * no copy.
     */
    private FRFont frFont = FRFont.getInstance("SimSun", Font.PLAIN, 9);

    public FRFont getFRFont() {
        return frFont;
    }

    /**
     * A new format each call, as formats are not safe between threads.
     */
    public DateFormat getDateTimeFormat() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }
}
