/*
 * Adds one column to an existing table, its definition rendered by CreateTable.columnSQL, so added
 * and created columns are written the same way.
 */
package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.tableObject.Column;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * ALTER TABLE t ADD a column.
 */
public class AddColumn extends DML {

    private final Column column;
    private Connection conn;

    public AddColumn(Table table, Column column, Dialect dialect) {
        super(table, dialect);
        this.column = column;
    }

    public PreparedStatement createPreparedStatement(Connection conn, Dialect dialect) throws SQLException {
        // Kept for toStatementSQLString, where a self-increasing column's createSequence receives
        // it; rendering without preparing first passes a null connection.
        this.conn = conn;
        return super.createPreparedStatement(conn, dialect);
    }

    public String toStatementSQLString(Dialect dialect) {
        Dialect d = orDefault(dialect);
        return "ALTER TABLE " + d.table2SQL(table) + " ADD " + CreateTable.columnSQL(column, d, conn, table);
    }

    public void bindValues(Dialect dialect, Connection conn, PreparedStatement ps) {
        // DDL has no values
    }
}
