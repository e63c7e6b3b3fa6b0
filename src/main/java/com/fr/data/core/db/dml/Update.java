/*
 * Builds the text of an UPDATE and binds its values. The SET list has one placeholder per added
 * column. bindValues binds the SET values first and the Where's values after them, matching the
 * order of the placeholders in the text.
 */
package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.Dialect;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * UPDATE of the rows that the WHERE selects (all without one): "UPDATE t SET a = ?, b = ? WHERE ...".
 */
public class Update extends DML {

    /**
     * names, types and values are parallel lists that addColumn fills together, so index i
     * describes one SET column.
     */
    private final List<String> names = new ArrayList<String>();
    private final List<Integer> types = new ArrayList<Integer>();
    private final List<Object> values = new ArrayList<Object>();
    private Where where;

    public Update(Table table) {
        this(table, null, null);
    }

    public Update(Table table, Where where, Dialect dialect) {
        super(table, dialect);
        this.where = where;
    }

    public void addColumn(String columnName, int columnType, Object columnValue) {
        names.add(columnName);
        types.add(Integer.valueOf(columnType));
        values.add(columnValue);
    }

    public void setWhere(Where where) {
        this.where = where;
    }

    public String toStatementSQLString(Dialect dialect) {
        Dialect d = orDefault(dialect);
        StringBuilder sb = new StringBuilder("UPDATE ").append(d.table2SQL(table)).append(" SET ");
        for (int i = 0; i < names.size(); i++) {
            // For example, columns a and b give "SET a = ?, b = ?".
            sb.append(i > 0 ? ", " : "").append(d.column2SQL(names.get(i))).append(" = ?");
        }
        if (where != null) {
            sb.append(where.toStatementSQLString(d));
        }
        return sb.toString();
    }

    public void bindValues(Dialect dialect, Connection conn, PreparedStatement ps) throws SQLException {
        Dialect d = orDefault(dialect);
        Insert.bind(d, conn, table, ps, names, types, values);
        // The Where's first parameter follows the SET placeholders: with two SET columns it is
        // index 3.
        if (where != null) {
            where.applyColumnTypeValue(d, conn, table, ps, names.size() + 1);
        }
    }
}
