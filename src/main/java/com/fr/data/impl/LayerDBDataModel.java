package com.fr.data.impl;

import com.fr.data.core.db.ColumnInformation;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.general.FRLogManager;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;

/**
 * The rows of a SQL query read one after another from one open result set, for a layer report
 * exported row by row: no row is kept but the current one, so rows can only be asked for going
 * forward. The number of rows is counted by the database (its dialect's count query), or by
 * stepping through the query when the database can't count it. Release closes the result set.
 */
public class LayerDBDataModel implements DataModel {

    protected final Connection database;
    protected final String sql;
    protected String[] columnNames;
    /**
     * -1 until counted, and release keeps the count, so the query is counted only once.
     */
    private int rowCount = -1;

    private java.sql.Connection con;
    private Statement st;
    private ResultSet rs;
    private int current = -1;
    private Object[] currentRow;
    private boolean end;

    public LayerDBDataModel(Connection database, String sql) {
        this.database = database;
        this.sql = sql;
    }

    public int getRowCount() throws TableDataException {
        if (rowCount < 0) {
            rowCount = count();
        }
        return rowCount;
    }

    private int count() throws TableDataException {
        // The query counted, noted for the execution record.
        FRLogManager.declareSQL(sql);
        java.sql.Connection c = null;
        Statement s = null;
        ResultSet r = null;
        try {
            c = database.createConnection();
            s = c.createStatement();
            try {
                r = s.executeQuery(DialectFactory.generateDialect(c).getCountSql(sql));
                // A count query that gives no row counts as 0 rows.
                return r.next() ? r.getInt(1) : 0;
            } catch (Exception e) {
                // e.g. an ordered query that the database can't count as a subquery
                DBUtils.closeResultSet(r);
                // Reads every row of the query on the same statement, counting them without
                // keeping them.
                r = s.executeQuery(sql);
                int n = 0;
                while (r.next()) {
                    n++;
                }
                return n;
            }
        } catch (Exception e) {
            throw new TableDataException("Can't count the rows of " + sql + ": " + e.getMessage(), e);
        } finally {
            DBUtils.closeResultSet(r);
            DBUtils.closeStatement(s);
            DBUtils.closeConnection(c);
        }
    }

    /**
     * Runs the query (noted for the execution record) and returns its rows; the caller closes the
     * statement.
     */
    protected ResultSet query(java.sql.Connection c, Statement s, String query) throws Exception {
        FRLogManager.declareSQL(query);
        ResultSet r = s.executeQuery(query);
        // Column names come from the first query run only, and later queries are read with the
        // same columns.
        if (columnNames == null) {
            ResultSetMetaData meta = r.getMetaData();
            ColumnInformation[] columns = DBUtils.checkInColumnInformationByMetaData(meta,
                    database.getOriginalCharsetName(), database.getNewCharsetName());
            String[] names = new String[columns.length];
            for (int i = 0; i < names.length; i++) {
                names[i] = columns[i].getColumnName();
            }
            columnNames = names;
        }
        return r;
    }

    /**
     * The values of the row the result set is on.
     */
    protected Object[] readRow(ResultSet r) throws Exception {
        // columnNames must already be set by query.
        Object[] row = new Object[columnNames.length];
        for (int i = 0; i < row.length; i++) {
            // Large objects are read and texts converted as in AbstractDBDataModel.
            row[i] = AbstractDBDataModel.value(r.getObject(i + 1), database.getOriginalCharsetName(),
                    database.getNewCharsetName());
        }
        return row;
    }

    private void open() throws TableDataException {
        // Once the end is reached, the query is not run again until release resets end.
        if (rs != null || end) {
            return;
        }
        try {
            con = database.createConnection();
            // Forward only and read only, since each row is read once, in order.
            st = con.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            rs = query(con, st, sql);
        } catch (Exception e) {
            // Closes whatever was opened before the failure and resets the position to before the
            // first row.
            release();
            throw new TableDataException("Can't read the rows of " + sql + ": " + e.getMessage(), e);
        }
    }

    // Steps forward to the row; false when the query has fewer rows.
    private boolean moveTo(int row) throws TableDataException {
        // A row before the current one can't be read again without release, but the current row
        // can be asked for again.
        if (row < current) {
            throw new TableDataException("Row " + row + " is behind row " + current + " of " + sql + ", read forward only");
        }
        open();
        try {
            // At the end, currentRow stays the last row read.
            while (current < row && !end) {
                if (rs.next()) {
                    current++;
                    currentRow = readRow(rs);
                } else {
                    end = true;
                }
            }
        } catch (TableDataException e) {
            throw e;
        } catch (Exception e) {
            throw new TableDataException(e.getMessage(), e);
        }
        // For example, with 3 rows, moveTo(5) reads to the end and stops with current at 2, so it
        // gives false.
        return current == row;
    }

    public boolean hasRow(int row) throws TableDataException {
        // A negative row gives false without opening the query.
        return row >= 0 && moveTo(row);
    }

    public int getColumnCount() throws TableDataException {
        open();
        return columnNames.length;
    }

    public String getColumnName(int column) throws TableDataException {
        open();
        if (column < 0 || column >= columnNames.length) {
            throw new TableDataException("No column " + column + " in " + sql);
        }
        return columnNames[column];
    }

    public Object getValueAt(int row, int column) throws TableDataException {
        // hasRow opens the query before columnNames is checked.
        if (!hasRow(row) || column < 0 || column >= columnNames.length) {
            throw new TableDataException("No value at row " + row + ", column " + column + " in " + sql);
        }
        return currentRow[column];
    }

    public void release() {
        // The count and column names are kept, and the next row asked for runs the query again
        // from the first row.
        DBUtils.closeResultSet(rs);
        DBUtils.closeStatement(st);
        DBUtils.closeConnection(con);
        rs = null;
        st = null;
        con = null;
        current = -1;
        currentRow = null;
        end = false;
    }
}
