package com.fr.data.dao;

/**
 * A failure of the DAO layer: a class without mapping, a missing key, or the database's error.
 */
public class DAOException extends RuntimeException {

    public DAOException(String message) {
        super(message);
    }

    /**
     * The cause's toString becomes the message, as RuntimeException does with a cause.
     */
    public DAOException(Throwable cause) {
        super(cause);
    }
}
