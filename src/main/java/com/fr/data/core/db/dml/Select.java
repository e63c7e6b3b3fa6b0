/*
 * Builds the text of a SELECT and binds its parameters. The dialect renders each column and the
 * table. Column names, the optional Where and the ORDER BY columns come from the add and set calls
 * made before the text is built. Callers must bind with bindValues against the same Select that
 * produced the text, so the placeholders of the Where get their values in order.
 */
package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.Dialect;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * SELECT of some columns (all when none is added) of a table, with a WHERE and an ORDER BY.
 */
public class Select extends DML {

    private final List<String> columnNames = new ArrayList<String>();
    private final List<String> orderColumns = new ArrayList<String>();
    /**
     * Kept the same length as orderColumns by addOrderBy, so index i holds the direction of column
     * i.
     */
    private final List<Boolean> orderAsc = new ArrayList<Boolean>();
    private Where where;

    public Select(Table table, Dialect dialect) {
        super(table, dialect);
    }

    public void addColumnName(String columnName) {
        columnNames.add(columnName);
    }

    public void setWhere(Where where) {
        this.where = where;
    }

    public void addOrderBy(String columnName, boolean asc) {
        orderColumns.add(columnName);
        orderAsc.add(Boolean.valueOf(asc));
    }

    /**
     * The same columns from no row: "SELECT ... FROM t WHERE 1=0", to learn whether they exist.
     */
    public String noResultSQL() {
        // Uses the Select's own dialect and leaves out both the Where and the ORDER BY; the
        // condition 1=0 matches no row.
        return selectFrom(orDefault(dialect)) + " WHERE 1=0";
    }

    private String selectFrom(Dialect d) {
        StringBuilder sb = new StringBuilder("SELECT ");
        for (int i = 0; i < columnNames.size(); i++) {
            sb.append(i > 0 ? ", " : "").append(d.column2SQL(columnNames.get(i)));
        }
        // With no column added the text is "SELECT * FROM t".
        if (columnNames.isEmpty()) {
            sb.append('*');
        }
        return sb.append(" FROM ").append(d.table2SQL(table)).toString();
    }

    public String toStatementSQLString(Dialect dialect) {
        Dialect d = orDefault(dialect);
        StringBuilder sb = new StringBuilder(selectFrom(d));
        if (where != null) {
            // The Where's text is appended with no separator, so it supplies its own leading space
            // and keyword.
            sb.append(where.toStatementSQLString(d));
        }
        for (int i = 0; i < orderColumns.size(); i++) {
            // For example, addOrderBy("a", true) then addOrderBy("b", false) gives " ORDER BY a
            // ASC, b DESC", with the names as the dialect writes them.
            sb.append(i == 0 ? " ORDER BY " : ", ").append(d.column2SQL(orderColumns.get(i)))
                    .append(orderAsc.get(i).booleanValue() ? " ASC" : " DESC");
        }
        return sb.toString();
    }

    public void bindValues(Dialect dialect, Connection conn, PreparedStatement ps) throws SQLException {
        // The select list and ORDER BY hold no placeholders, so the Where's parameters start at
        // index 1.
        if (where != null) {
            where.applyColumnTypeValue(orDefault(dialect), conn, table, ps, 1);
        }
    }
}
