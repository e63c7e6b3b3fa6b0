package com.fr.data.impl;

import com.fr.base.Parameter;
import com.fr.base.ParameterHelper;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.general.data.TableDataException;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a SQL query read a page window at a time, for a layer report previewed page by
 * page: asking for a row outside the window kept runs one query for the window of pageSize rows
 * that holds it. The window's query is the data set's page query when it has one, its ${...}
 * parameters filled with the data set's parameters and with fr_pagestart and fr_pageend, the
 * first and last row of the window counted from 1; else the query limited to the window by the
 * database's dialect.
 */
public class LayerPageQueryDBDataModel extends LayerDBDataModel {

    private final String pageQuerySql;
    private final Parameter[] parameters;
    private final int pageSize;
    private int windowStart = -1;
    private List<Object[]> window = new ArrayList<Object[]>();

    public LayerPageQueryDBDataModel(Connection database, String sql, String pageQuerySql, Parameter[] parameters, int pageSize) {
        super(database, sql);
        this.pageQuerySql = pageQuerySql;
        this.parameters = parameters;
        // At least 1, so the window arithmetic never divides by zero.
        this.pageSize = Math.max(pageSize, 1);
    }

    private void load(int row) throws TableDataException {
        // A row past the end of a short last window is not queried again, and getValueAt refuses
        // it.
        if (windowStart >= 0 && row >= windowStart && row < windowStart + pageSize) {
            return;
        }
        // With pageSize 50, row 137 gives 100, and the window holds rows 100 to 149.
        int start = row / pageSize * pageSize;
        java.sql.Connection con = null;
        Statement st = null;
        ResultSet rs = null;
        try {
            con = database.createConnection();
            String query;
            if (pageQuerySql != null) {
                Parameter[] ps = new Parameter[(parameters == null ? 0 : parameters.length) + 2];
                // Counted from 1, so that window has fr_pagestart 101 and fr_pageend 150.
                ps[0] = new Parameter("fr_pagestart", Integer.valueOf(start + 1));
                ps[1] = new Parameter("fr_pageend", Integer.valueOf(start + pageSize));
                if (parameters != null) {
                    System.arraycopy(parameters, 0, ps, 2, parameters.length);
                }
                query = ParameterHelper.analyze4Templatee(pageQuerySql, ps);
            } else {
                // Here the start is counted from 0.
                query = DialectFactory.generateDialect(con).getLimitString(sql, start, pageSize);
            }
            st = con.createStatement();
            rs = query(con, st, query);
            List<Object[]> rows = new ArrayList<Object[]>();
            while (rs.next()) {
                rows.add(readRow(rs));
            }
            // Replaced only after all its rows are read, so a failure keeps the old window.
            window = rows;
            windowStart = start;
        } catch (Exception e) {
            throw new TableDataException("Can't read the rows from " + (start + 1) + " of " + sql + ": " + e.getMessage(), e);
        } finally {
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(st);
            DBUtils.closeConnection(con);
        }
    }

    public boolean hasRow(int row) throws TableDataException {
        // Taken from the count and not from the window, so rows of pages not yet read count too.
        return row >= 0 && row < getRowCount();
    }

    public int getColumnCount() throws TableDataException {
        if (columnNames == null) {
            // The first window's query also sets the column names.
            load(0);
        }
        return columnNames.length;
    }

    public String getColumnName(int column) throws TableDataException {
        if (column < 0 || column >= getColumnCount()) {
            throw new TableDataException("No column " + column + " in " + sql);
        }
        return columnNames[column];
    }

    public Object getValueAt(int row, int column) throws TableDataException {
        // A negative row loads nothing and is refused by the check below.
        if (row >= 0) {
            load(row);
        }
        if (row < windowStart || row >= windowStart + window.size() || column < 0 || column >= columnNames.length) {
            throw new TableDataException("No value at row " + row + ", column " + column + " in " + sql);
        }
        return window.get(row - windowStart)[column];
    }

    public void release() {
        // Only the window is forgotten, while the count and the column names stay.
        windowStart = -1;
        window = new ArrayList<Object[]>();
    }
}
