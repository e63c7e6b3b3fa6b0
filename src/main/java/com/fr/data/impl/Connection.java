package com.fr.data.impl;

/**
 * A data connection as the settings name it: it opens JDBC connections, and may name the charset
 * that the database's texts are to be converted from (original) and to (new).
 */
public interface Connection {

    /**
     * The caller closes each connection it gets.
     */
    java.sql.Connection createConnection() throws Exception;

    /**
     * The class name of the JDBC driver; null when the connection names none.
     */
    String getDriver();

    String getOriginalCharsetName();

    String getNewCharsetName();
}
