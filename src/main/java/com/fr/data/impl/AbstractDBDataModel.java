package com.fr.data.impl;

import com.fr.data.DataUtils;
import com.fr.data.core.db.ColumnInformation;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.general.FRLogManager;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * The rows of a SQL query, read all at once at the first question about them (the query is then
 * noted for the execution record) and kept by the subclass; texts and column names are converted
 * between the connection's charsets. Release forgets them; a later question reads them again.
 */
public abstract class AbstractDBDataModel implements DataModel {

    protected final Connection database;
    protected final String sql;
    private String[] columnNames;

    protected AbstractDBDataModel(Connection database, String sql) {
        this.database = database;
        this.sql = sql;
    }

    /**
     * The number of rows, counted by the database (with its dialect's count query) without reading
     * them, or the rows read so far; -1 when the count can't be had.
     */
    public int shortcutGetRowCount() {
        // Once the rows are loaded, they are counted without asking the database again.
        if (columnNames != null) {
            return rowCount();
        }
        java.sql.Connection con = null;
        Statement st = null;
        ResultSet rs = null;
        try {
            con = database.createConnection();
            st = con.createStatement();
            rs = st.executeQuery(DialectFactory.generateDialect(con).getCountSql(sql));
            return rs.next() ? rs.getInt(1) : -1;
        } catch (Exception e) {
            // Any failure gives -1, including a count query that the database rejects, and never
            // an exception.
            return -1;
        } finally {
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(st);
            DBUtils.closeConnection(con);
        }
    }

    /**
     * Synchronized so that two first questions run the query only once, since the second one finds
     * columnNames set.
     */
    private synchronized void load() throws TableDataException {
        if (columnNames != null) {
            return;
        }
        java.sql.Connection con = null;
        Statement st = null;
        ResultSet rs = null;
        try {
            con = database.createConnection();
            // Noted before the query runs, so a query that fails is noted too.
            FRLogManager.declareSQL(sql);
            st = con.createStatement();
            rs = st.executeQuery(sql);
            String ori = database.getOriginalCharsetName();
            String charset = database.getNewCharsetName();
            ColumnInformation[] columns = DBUtils.checkInColumnInformationByMetaData(rs.getMetaData(), ori, charset);
            String[] names = new String[columns.length];
            for (int i = 0; i < names.length; i++) {
                names[i] = columns[i].getColumnName();
            }
            while (rs.next()) {
                Object[] row = new Object[names.length];
                for (int i = 0; i < row.length; i++) {
                    // JDBC columns count from 1 and the row from 0.
                    row[i] = value(rs.getObject(i + 1), ori, charset);
                }
                addRow(row);
            }
            // Set only after every row is kept, because a non-null columnNames is the mark that
            // loading finished, and isCheckRowOver and every getter rely on it.
            columnNames = names;
        } catch (Exception e) {
            // Drops the rows kept before the failure, so that the next question reads from the
            // start and doesn't add to a partial result.
            clear();
            throw new TableDataException("Can't read the rows of " + sql + ": " + e.getMessage(), e);
        } finally {
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(st);
            DBUtils.closeConnection(con);
        }
    }

    // Large objects are read now, as they can't be read once the connection is closed.
    static Object value(Object value, String ori, String charset) throws Exception {
        if (value instanceof Clob) {
            value = DataUtils.clob2String((Clob) value);
        } else if (value instanceof Blob) {
            // Blob positions count from 1, so this reads the value from its first byte.
            value = ((Blob) value).getBytes(1, (int) ((Blob) value).length());
        }
        // Only strings are converted, and numbers, dates and bytes pass as they are.
        return value instanceof String ? DBUtils.changeCharset((String) value, ori, charset) : value;
    }

    /**
     * Keeps a row read from the query, after the ones kept before.
     */
    protected abstract void addRow(Object[] row) throws Exception;

    /**
     * The row kept at the index.
     */
    protected abstract Object[] getRow(int index) throws Exception;

    protected abstract int rowCount();

    /**
     * Forgets the rows kept.
     */
    protected abstract void clear();

    public int getRowCount() throws TableDataException {
        load();
        return rowCount();
    }

    public int getColumnCount() throws TableDataException {
        load();
        return columnNames.length;
    }

    public String getColumnName(int column) throws TableDataException {
        load();
        if (column < 0 || column >= columnNames.length) {
            throw new TableDataException("No column " + column + " in " + sql);
        }
        return columnNames[column];
    }

    public Object getValueAt(int row, int column) throws TableDataException {
        load();
        // Bounds are checked here, so getRow is only asked for an index below rowCount.
        if (row < 0 || row >= rowCount() || column < 0 || column >= columnNames.length) {
            throw new TableDataException("No value at row " + row + ", column " + column + " in " + sql);
        }
        try {
            return getRow(row)[column];
        } catch (Exception e) {
            throw new TableDataException(e.getMessage(), e);
        }
    }

    /**
     * Whether the rows have all been read (so that the model can be shared as it is).
     */
    public synchronized boolean isCheckRowOver() {
        return columnNames != null;
    }

    /**
     * Frees the rows of a model that leaves a cache (see release).
     */
    public void tryDestroy() throws Exception {
        release();
    }

    public synchronized void release() throws Exception {
        // A null columnNames makes the next question run the query again.
        columnNames = null;
        clear();
    }
}
