package com.fr.data.core.db.handler;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Binds a value to a statement parameter of one JDBC type, converting it as the type needs.
 */
public interface SQLTypeHandler {

    /**
     * @param value   never null: nulls are bound by the caller
     * @param sqlType the parameter's type in java.sql.Types
     */
    void setValue(PreparedStatement ps, int index, Object value, int sqlType) throws SQLException;
}
