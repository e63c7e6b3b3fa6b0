/*
 * Runs one DML statement per call on a connection opened just for that call: the DML builds its
 * prepared statement on it, the statement runs, and statement and connection are closed in finally
 * blocks even when a step throws.
 */
package com.fr.record;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dml.DML;
import com.fr.data.impl.JDBCDatabaseConnection;

import java.sql.Connection;
import java.sql.PreparedStatement;

/**
 * Runs one statement on a connection of its own from the database and commits it.
 */
public class JdbcTemplate {

    private final JDBCDatabaseConnection database;

    public JdbcTemplate(JDBCDatabaseConnection database) {
        this.database = database;
    }

    public void execute(DML dml) throws Exception {
        Connection conn = database.createConnection();
        try {
            PreparedStatement ps = dml.createPreparedStatement(conn);
            try {
                ps.execute();
            } finally {
                ps.close();
            }
            // With auto-commit off nothing the statement did is committed until this call, so it
            // must come before the connection is closed.
            if (!conn.getAutoCommit()) {
                conn.commit();
            }
        } finally {
            DBUtils.closeConnection(conn);
        }
    }
}
