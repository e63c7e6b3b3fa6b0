/*
 * An exception for rows of a data set that can't be read, with a message and an optional cause.
 */
package com.fr.general.data;

/**
 * Rows that can't be read.
 */
public class TableDataException extends Exception {

    public TableDataException(String message) {
        super(message);
    }

    public TableDataException(String message, Throwable cause) {
        super(message, cause);
    }
}
