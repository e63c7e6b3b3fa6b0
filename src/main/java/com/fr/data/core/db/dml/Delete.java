/*
 * Renders a DELETE on the table with an optional WHERE and binds only that WHERE's values; without
 * one the statement has no parameters.
 */
package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.Dialect;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * DELETE of the rows that the WHERE selects (all without one).
 */
public class Delete extends DML {

    private Where where;

    public Delete(Table table) {
        super(table, null);
    }

    public void setWhere(Where where) {
        this.where = where;
    }

    public String toStatementSQLString(Dialect dialect) {
        Dialect d = orDefault(dialect);
        return "DELETE FROM " + d.table2SQL(table) + (where == null ? "" : where.toStatementSQLString(d));
    }

    public void bindValues(Dialect dialect, Connection conn, PreparedStatement ps) throws SQLException {
        // The WHERE's parameters start at index 1 because the DELETE itself places none before
        // them.
        if (where != null) {
            where.applyColumnTypeValue(orDefault(dialect), conn, table, ps, 1);
        }
    }
}
