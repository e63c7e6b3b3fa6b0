/*
 * Collects one row through addColumn as parallel lists of name, JDBC type and value. It renders
 * one placeholder per column in the order added and binds the values in that same order through
 * DBUtils. The static bind is package-visible and takes the lists as arguments.
 */
package com.fr.data.core.db.dml;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * INSERT of one row: "INSERT INTO t(a, b) VALUES(?, ?)".
 */
public class Insert extends DML {

    /**
     * The three lists stay the same length and index-aligned: entry i is column i and parameter i
     * + 1.
     */
    private final List<String> names = new ArrayList<String>();
    private final List<Integer> types = new ArrayList<Integer>();
    private final List<Object> values = new ArrayList<Object>();

    public Insert(Table table) {
        super(table, null);
    }

    /**
     * @param columnType the column's type in java.sql.Types
     */
    public void addColumn(String columnName, int columnType, Object columnValue) {
        names.add(columnName);
        types.add(Integer.valueOf(columnType));
        values.add(columnValue);
    }

    public String toStatementSQLString(Dialect dialect) {
        Dialect d = orDefault(dialect);
        StringBuilder sb = new StringBuilder("INSERT INTO ").append(d.table2SQL(table)).append('(');
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < names.size(); i++) {
            sb.append(i > 0 ? ", " : "").append(d.column2SQL(names.get(i)));
            // With no columns added, the result is the quoted table name followed by "()
            // VALUES()".
            marks.append(i > 0 ? ", ?" : "?");
        }
        return sb.append(") VALUES(").append(marks).append(')').toString();
    }

    public void bindValues(Dialect dialect, Connection conn, PreparedStatement ps) throws SQLException {
        bind(orDefault(dialect), conn, table, ps, names, types, values);
    }

    static void bind(Dialect dialect, Connection conn, Table table, PreparedStatement ps,
                     List<String> names, List<Integer> types, List<Object> values) throws SQLException {
        for (int i = 0; i < names.size(); i++) {
            // Parameter indexes are 1-based, so value i goes to i + 1; the column name, its type
            // and the table are passed to DBUtils along with the value.
            DBUtils.applyColumnTypeValue(dialect, conn, table, names.get(i), ps, i + 1,
                    types.get(i).intValue(), values.get(i));
        }
    }
}
