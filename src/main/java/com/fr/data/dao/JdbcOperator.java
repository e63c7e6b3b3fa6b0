/*
 * Static helpers that run statements on a connection they never close. Every statement is closed
 * in a finally block, and every result set is closed in extract after the extractor runs. For an
 * insert, the identifier comes from the dialect's identity query when it offers one, and otherwise
 * from the driver's generated keys.
 */
package com.fr.data.dao;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dml.DML;
import com.fr.data.core.db.dml.Delete;
import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.Select;
import com.fr.data.core.db.dml.Update;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

/**
 * Runs statements on a connection that the caller keeps open; the statements and results are
 * closed here, and database errors come out as they are.
 */
public class JdbcOperator {

    private JdbcOperator() {
    }

    /**
     * Runs SQL text with no parameters and ignores any result.
     */
    public static void execute(Connection conn, String sql) throws SQLException {
        Statement st = conn.createStatement();
        try {
            st.execute(sql);
        } finally {
            st.close();
        }
    }

    public static Object query(Connection conn, String sql, ResultSetExtractor rse) throws Exception {
        Statement st = conn.createStatement();
        try {
            return extract(st.executeQuery(sql), rse);
        } finally {
            st.close();
        }
    }

    public static Object executeQuery(Connection conn, Dialect dialect, Select select, ResultSetExtractor rse) throws Exception {
        PreparedStatement ps = select.createPreparedStatement(conn, dialect);
        try {
            return extract(ps.executeQuery(), rse);
        } finally {
            ps.close();
        }
    }

    /**
     * The result set is closed even when the extractor throws, so the extractor must not keep it;
     * the caller then closes the statement.
     */
    private static Object extract(ResultSet rs, ResultSetExtractor rse) throws Exception {
        try {
            return rse.extractData(rs);
        } finally {
            DBUtils.closeResultSet(rs);
        }
    }

    /**
     * Inserts the row; with returnIdentifier, gives the number the database gave it (Long), read
     * on the same connection by the dialect's identity query or else from the driver's generated
     * keys; null without one.
     */
    public static Serializable execute(Connection conn, Dialect dialect, Insert insert, boolean returnIdentifier) throws Exception {
        // A null identity query means the dialect has none, which switches to generated keys.
        String idSql = returnIdentifier
                ? dialect.getIdentitySelectString(dialect.table2SQL(insert.getTable()), null, Types.BIGINT) : null;
        boolean generatedKeys = returnIdentifier && idSql == null;
        String sql = insert.toStatementSQLString(dialect);
        // Generated keys are requested only when they will be read.
        PreparedStatement ps = generatedKeys ? conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)
                : conn.prepareStatement(sql);
        Statement st = null;
        try {
            insert.bindValues(dialect, conn, ps);
            ps.executeUpdate();
            if (!returnIdentifier) {
                return null;
            }
            ResultSet rs;
            if (generatedKeys) {
                rs = ps.getGeneratedKeys();
            } else {
                // The identity query runs on the same connection right after the insert. This
                // statement is created only on this path and is closed in the outer finally.
                st = conn.createStatement();
                rs = st.executeQuery(idSql);
            }
            try {
                // The first column of the first row is returned as a Long; no row gives null.
                return rs.next() ? Long.valueOf(rs.getLong(1)) : null;
            } finally {
                rs.close();
            }
        } finally {
            DBUtils.closeStatement(st);
            ps.close();
        }
    }

    /**
     * Runs any DML, discarding its update count.
     */
    public static void execute(Connection conn, Dialect dialect, DML dml) throws SQLException {
        PreparedStatement ps = dml.createPreparedStatement(conn, dialect);
        try {
            ps.execute();
        } finally {
            ps.close();
        }
    }

    /**
     * The number of rows deleted.
     */
    public static int executeDelete(Connection conn, Dialect dialect, Delete delete) throws SQLException {
        return executeUpdateCount(conn, dialect, delete);
    }

    /**
     * The number of rows updated.
     */
    public static int executeUpdate(Connection conn, Dialect dialect, Update update) throws SQLException {
        return executeUpdateCount(conn, dialect, update);
    }

    /**
     * executeUpdate returns the number of rows affected; deletes and updates share this path.
     */
    private static int executeUpdateCount(Connection conn, Dialect dialect, DML dml) throws SQLException {
        PreparedStatement ps = dml.createPreparedStatement(conn, dialect);
        try {
            return ps.executeUpdate();
        } finally {
            ps.close();
        }
    }
}
