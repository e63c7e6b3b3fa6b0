package com.fr.base;

import com.fr.general.FRLogger;

/**
 * Entry to the server-wide context.
 */
public class FRContext {

    private FRContext() {
    }

    public static FRLogger getLogger() {
        return FRLogger.getLogger();
    }
}
