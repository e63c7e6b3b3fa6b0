package com.fr.data.core.db.handler;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Binds dates with their time of day: a date or a date text becomes a Timestamp.
 */
public class DBTimestampTypeHandler implements SQLTypeHandler {

    public void setValue(PreparedStatement ps, int index, Object value, int sqlType) throws SQLException {
        // Unlike the common handler, this keeps a date as a Timestamp even for a DATE parameter,
        // so its time of day stays.
        Timestamp ts = DBDefaultTypeHandler.toTimestamp(value);
        if (ts == null) {
            DBDefaultTypeHandler.INSTANCE.setValue(ps, index, value, sqlType);
        } else {
            ps.setTimestamp(index, ts);
        }
    }
}
