package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A statement on one table, rendered for a dialect with its values bound as parameters.
 */
public abstract class DML implements Fragment {

    protected Table table;
    /**
     * The dialect to render in; null for that of the connection.
     */
    protected Dialect dialect;

    protected DML(Table table, Dialect dialect) {
        this.table = table;
        this.dialect = dialect;
    }

    public Table getTable() {
        return table;
    }

    /**
     * This must render the parameters in the same order that bindValues binds them.
     */
    public abstract String toStatementSQLString(Dialect dialect);

    /**
     * Binds the values of the statement rendered last, from parameter 1 on.
     */
    public abstract void bindValues(Dialect dialect, Connection conn, PreparedStatement ps) throws SQLException;

    /**
     * Prepares the statement in the dialect given at construction, else the connection's, with its
     * values bound.
     */
    public PreparedStatement createPreparedStatement(Connection conn) throws SQLException {
        // Each call without a given dialect makes a new one from the connection.
        return createPreparedStatement(conn, dialect == null ? DialectFactory.generateDialect(conn) : dialect);
    }

    public PreparedStatement createPreparedStatement(Connection conn, Dialect dialect) throws SQLException {
        // The SQL is rendered before binding, since bindValues binds what was rendered last.
        PreparedStatement ps = conn.prepareStatement(toStatementSQLString(dialect));
        try {
            bindValues(dialect, conn, ps);
        } catch (SQLException e) {
            // The statement is closed here because the caller never receives it when binding
            // fails.
            ps.close();
            throw e;
        }
        return ps;
    }

    protected static Dialect orDefault(Dialect dialect) {
        // With no dialect, names are rendered unquoted in standard SQL.
        return dialect == null ? DialectFactory.getDefaultDialect() : dialect;
    }
}
