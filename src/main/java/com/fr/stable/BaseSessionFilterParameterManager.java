package com.fr.stable;

/**
 * The parameters that a session filter (a login in front of the server) puts into the sessions
 * it lets through. No filter runs in this server, so there are none.
 */
public class BaseSessionFilterParameterManager {

    private static final String[] FILTER_PARAMETERS = new String[0];

    private BaseSessionFilterParameterManager() {
    }

    public static String[] getFilterParameters() {
        // Never null: callers get an empty array when there are no parameters.
        return FILTER_PARAMETERS.clone();
    }
}
