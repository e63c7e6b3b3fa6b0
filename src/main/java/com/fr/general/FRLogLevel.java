package com.fr.general;

import java.util.logging.Level;

/**
 * The server's own log levels beside those of java.util.logging.
 */
public class FRLogLevel extends Level {

    /**
     * Debug output: below FINE, so off in a normal run.
     */
    public static final FRLogLevel DEBUG = new FRLogLevel("DEBUG", 450);

    /**
     * Level's own constructor is protected, so new levels are made through this class.
     */
    protected FRLogLevel(String name, int value) {
        super(name, value);
    }
}
