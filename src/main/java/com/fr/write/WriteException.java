package com.fr.write;

/**
 * A write operation (appending or deleting rows) that can't be done.
 */
public class WriteException extends Exception {

    /**
     * Keeps the message alone; no cause is chained.
     */
    public WriteException(String message) {
        super(message);
    }
}
