/*
 * Runs a stored-procedure call once, copies its column names and rows into memory, and then serves
 * counts, names and values from those copies. Every accessor calls load first, and load returns at
 * once while columnNames is set, so the database is queried only on the first access after
 * construction or after release. load and release both synchronize on the model, and columnNames
 * acts as the loaded flag because it is assigned last.
 */
package com.fr.data.impl.storeproc;

import com.fr.data.core.db.ColumnInformation;
import com.fr.data.core.db.DBUtils;
import com.fr.data.impl.Connection;
import com.fr.general.FRLogManager;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * The rows that a call of a stored procedure gives, read all at once into memory at the first
 * question about them (or when asked to); release forgets them, a later question calls again.
 */
public class ProcedureDataModel implements DataModel {

    private final Connection database;
    private final String query;
    private String[] columnNames;
    private List<Object[]> rows = new ArrayList<Object[]>();

    public ProcedureDataModel(Connection database, String query) {
        this.database = database;
        this.query = query;
    }

    /**
     * Calls the procedure (noted for the execution record) and keeps its rows.
     */
    public synchronized void load() throws TableDataException {
        // A non-null columnNames means an earlier load completed; a failed load leaves it null, so
        // the next accessor tries the call again.
        if (columnNames != null) {
            return;
        }
        java.sql.Connection con = null;
        Object[] call = null;
        try {
            con = database.createConnection();
            FRLogManager.declareSQL(query);
            // The call result is a pair, with the statement at index 0 and the result set at index
            // 1, as the casts here and in finally assume.
            call = DBUtils.remoteProcedureCall(con, query);
            ResultSet rs = (ResultSet) call[1];
            ColumnInformation[] columns = DBUtils.checkInColumnInformationByMetaData(rs.getMetaData());
            String[] names = new String[columns.length];
            for (int i = 0; i < names.length; i++) {
                names[i] = columns[i].getColumnName();
            }
            List<Object[]> read = new ArrayList<Object[]>();
            while (rs.next()) {
                Object[] row = new Object[names.length];
                for (int i = 0; i < row.length; i++) {
                    // JDBC columns are 1-based, so array slot i holds column i + 1.
                    row[i] = rs.getObject(i + 1);
                }
                read.add(row);
            }
            // Results are published only after the whole result set is read, so an exception
            // partway through leaves the model unloaded rather than half filled.
            rows = read;
            columnNames = names;
        } catch (Exception e) {
            throw new TableDataException("Can't call " + query + ": " + e.getMessage(), e);
        } finally {
            if (call != null) {
                DBUtils.closeResultSet((ResultSet) call[1]);
                DBUtils.closeStatement((Statement) call[0]);
            }
            DBUtils.closeConnection(con);
        }
    }

    public int getRowCount() throws TableDataException {
        load();
        return rows.size();
    }

    public int getColumnCount() throws TableDataException {
        load();
        return columnNames.length;
    }

    public String getColumnName(int column) throws TableDataException {
        load();
        if (column < 0 || column >= columnNames.length) {
            throw new TableDataException("No column " + column + " in " + query);
        }
        return columnNames[column];
    }

    public Object getValueAt(int row, int column) throws TableDataException {
        load();
        // With 3 rows and 2 columns, getValueAt(3, 0) or getValueAt(0, -1) throws a
        // TableDataException naming the query, not an index exception from the list or array.
        if (row < 0 || row >= rows.size() || column < 0 || column >= columnNames.length) {
            throw new TableDataException("No value at row " + row + ", column " + column + " in " + query);
        }
        return rows.get(row)[column];
    }

    public synchronized void release() {
        // Clearing columnNames marks the model as unloaded, so the next accessor runs the call
        // again.
        columnNames = null;
        rows = new ArrayList<Object[]>();
    }
}
