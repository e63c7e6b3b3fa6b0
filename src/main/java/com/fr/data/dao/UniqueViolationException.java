package com.fr.data.dao;

import java.sql.SQLException;

/**
 * A row that would repeat the values of a unique key.
 */
public class UniqueViolationException extends DAOException {

    public UniqueViolationException(SQLException cause) {
        // Keeps the database's SQLException as the cause.
        super(cause);
    }
}
