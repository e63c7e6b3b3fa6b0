package com.fr.general;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The server's log, on java.util.logging under the name "com.fr".
 */
public class FRLogger {

    private static final FRLogger LOGGER = new FRLogger();

    /**
     * One shared java.util.logging logger, so its level and handlers govern every call here.
     */
    private final Logger logger = Logger.getLogger("com.fr");

    /**
     * volatile, so a manager set at start is seen by every thread writing records.
     */
    private volatile RecordManager recordManager = new NoRecordManager();

    private FRLogger() {
    }

    public static FRLogger getLogger() {
        return LOGGER;
    }

    /**
     * The parameters as a record shows them, in the order of their names: "{a=1, b=x}"; "{}" for
     * none.
     */
    public static String createParamString(Map parameterMap) {
        // Sorted by the text of each key, so the result does not depend on the kind of map. Keys
        // whose text is equal keep only the last value.
        Map<String, Object> sorted = new TreeMap<String, Object>();
        if (parameterMap != null) {
            for (Iterator it = parameterMap.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry e = (Map.Entry) it.next();
                sorted.put(String.valueOf(e.getKey()), e.getValue());
            }
        }
        return sorted.toString();
    }

    public void info(String message) {
        logger.info(message);
    }

    public void debug(String message) {
        // Logged at FINE, not at FRLogLevel.DEBUG.
        logger.fine(message);
    }

    /**
     * Logged, and recorded for the template of the execution or export the thread runs.
     */
    public void error(String message) {
        error(message, null);
    }

    public void error(String message, Throwable e) {
        logger.log(Level.SEVERE, message, e);
        // Logged first, so the message reaches the log even if the record cannot be written.
        FRLogManager.recordError(message, e);
    }

    public void log(Level level, String message) {
        logger.log(level, message);
    }

    public void log(Level level, String message, Throwable e) {
        logger.log(level, message, e);
    }

    public boolean isLoggable(Level level) {
        return logger.isLoggable(level);
    }

    /**
     * An error that the server's own log must show whatever the level set for the caller's part.
     */
    public void errorWithServerLevel(String message, Throwable e) {
        // Unlike error, nothing is recorded for the declared template.
        logger.log(Level.SEVERE, message, e);
    }

    /**
     * The statistics records in force: none until the server sets its own at its start.
     */
    public RecordManager getRecordManager() {
        return recordManager;
    }

    public void setRecordManager(RecordManager recordManager) {
        this.recordManager = recordManager;
    }
}
