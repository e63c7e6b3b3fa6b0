/*
 * Collects columns and unique keys through its add methods, then renders them as one CREATE TABLE
 * statement when prepared. Column definitions come from columnSQL, which AddColumn also uses. The
 * connection is remembered before rendering so that createSequence can work on it, and no values
 * are bound.
 */
package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.tableObject.Column;
import com.fr.data.dao.UniqueKey;
import com.fr.stable.StringUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * CREATE TABLE with its columns, primary key and unique keys. A self-increasing column gets its
 * type from the dialect's createSequence, which may make a sequence on the connection.
 */
public class CreateTable extends DML {

    private final List<Column> columns = new ArrayList<Column>();
    private final List<UniqueKey> uniqueKeys = new ArrayList<UniqueKey>();
    private Connection conn;

    public CreateTable(Table table, Dialect dialect) {
        super(table, dialect);
    }

    public void addColumn(Column column) {
        columns.add(column);
    }

    public void addUniqueKey(UniqueKey key) {
        uniqueKeys.add(key);
    }

    public PreparedStatement createPreparedStatement(Connection conn, Dialect dialect) throws SQLException {
        // Must be set before the call to super, because super's createPreparedStatement renders
        // the SQL through toStatementSQLString.
        this.conn = conn;
        return super.createPreparedStatement(conn, dialect);
    }

    public String toStatementSQLString(Dialect dialect) {
        Dialect d = orDefault(dialect);
        StringBuilder sb = new StringBuilder("CREATE TABLE ").append(d.table2SQL(table)).append(" (");
        // Key columns are gathered quoted as they are rendered, so all of them go into one
        // table-level PRIMARY KEY clause, a composite key when there are several; with none, no
        // clause is written.
        List<String> keys = new ArrayList<String>();
        for (int i = 0; i < columns.size(); i++) {
            Column column = columns.get(i);
            sb.append(i > 0 ? ", " : "").append(columnSQL(column, d, conn, table));
            if (column.isPrimaryKey()) {
                keys.add(d.column2SQL(column.getName()));
            }
        }
        if (!keys.isEmpty()) {
            sb.append(", PRIMARY KEY (").append(StringUtils.join(", ", keys.toArray(new String[0]))).append(')');
        }
        // Each unique key becomes its own UNIQUE clause after the primary key, its column names
        // quoted by the dialect.
        for (UniqueKey key : uniqueKeys) {
            String[] names = key.getColumnNames();
            String[] quoted = new String[names.length];
            for (int i = 0; i < names.length; i++) {
                quoted[i] = d.column2SQL(names[i]);
            }
            sb.append(", UNIQUE (").append(StringUtils.join(", ", quoted)).append(')');
        }
        return sb.append(')').toString();
    }

    public void bindValues(Dialect dialect, Connection conn, PreparedStatement ps) {
        // DDL has no values
    }

    /**
     * "name type [DEFAULT v] [NOT NULL]"; a key column is never null.
     */
    static String columnSQL(Column column, Dialect d, Connection conn, Table table) {
        String name = d.column2SQL(column.getName());
        // The size is passed as text, so getColumnSize must not return null or toString throws.
        String type = d.columnType2SQL(column.getType(), column.getColumnSize().toString());
        // The dialect may replace the type entirely, as Access does with COUNTER; the table and
        // column names it receives are already quoted.
        if (column.isSelfIncreased()) {
            type = d.createSequence(conn, d.table2SQL(table), name, type);
        }
        StringBuilder sb = new StringBuilder(name).append(' ').append(type);
        Object value = column.getDefaultValue();
        // Numbers are written bare and other values quoted with single quotes doubled, so a
        // default of it's becomes 'it''s'.
        if (value != null) {
            sb.append(" DEFAULT ").append(value instanceof Number ? value.toString()
                    : "'" + value.toString().replace("'", "''") + "'");
        }
        if (!column.isAllowNull() || column.isPrimaryKey()) {
            sb.append(" NOT NULL");
        }
        return sb.toString();
    }
}
