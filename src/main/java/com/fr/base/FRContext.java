package com.fr.base;

import com.fr.general.DefaultValues;
import com.fr.general.FRLogger;

import java.util.Locale;

/**
 * Entry to the server-wide context.
 */
public class FRContext {

    /**
     * One instance, shared by every caller.
     */
    private static final DefaultValues DEFAULT_VALUES = new DefaultValues();

    private FRContext() {
    }

    public static DefaultValues getDefaultValues() {
        return DEFAULT_VALUES;
    }

    public static FRLogger getLogger() {
        return FRLogger.getLogger();
    }

    /**
     * The locale the server runs in: the JVM's.
     */
    public static Locale getLocale() {
        // Follows any later change to the JVM default; there is no locale per request.
        return Locale.getDefault();
    }
}
