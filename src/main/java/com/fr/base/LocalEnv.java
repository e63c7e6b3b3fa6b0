/*
 * Serves an environment kept in a folder on this machine. Settings are written as UTF-8 XML under
 * path/resources, and beans are read as plain files under path/folder. Database tables are listed
 * through the connection's dialect. A data set is previewed by computing it with a calculator that
 * holds the given parameters, then copying the wanted rows into an in-memory RowsTableData. Each
 * preview call creates and releases its own data model, so calls share no state.
 */
package com.fr.base;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.file.XMLFileManager;
import com.fr.general.EnvProvider;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StableUtils;
import com.fr.stable.xml.XMLPrintWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The environment in a folder of this machine (a web application's WEB-INF): templates under
 * reportlets, settings under resources.
 */
public class LocalEnv implements EnvProvider {

    /**
     * The root folder that every file path in this class is resolved against.
     */
    private final String path;

    public LocalEnv(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public boolean isPackDeploy() {
        return false;
    }

    public void writeResource(XMLFileManager manager) throws Exception {
        File folder = new File(path, "resources");
        StableUtils.mkdirs(folder);
        // The target file, resources/(manager.fileName()), is overwritten. The XML declaration is
        // written by hand before the manager writes its own XML.
        Writer writer = new OutputStreamWriter(new FileOutputStream(new File(folder, manager.fileName())), "UTF-8");
        try {
            writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            XMLPrintWriter xml = XMLPrintWriter.create(writer);
            manager.writeXML(xml);
            // The XML writer is flushed here because the finally block closes only the underlying
            // writer.
            xml.flush();
        } finally {
            writer.close();
        }
    }

    public InputStream readBean(String beanName, String folder) throws Exception {
        File file = new File(new File(path, folder), beanName);
        // Gives null, not an exception, when the file is missing or is a folder. The caller gets
        // the open stream and must close it.
        return file.isFile() ? new FileInputStream(file) : null;
    }

    /**
     * Lists through the dialect of the database; only tables are asked for, so any other type
     * gives none.
     */
    public TableProcedure[] getTableProcedure(com.fr.data.impl.Connection database, String type, String schema) throws Exception {
        if (!"TABLE".equals(type)) {
            return new TableProcedure[0];
        }
        // The connection is closed in the finally block even when creating the dialect or listing
        // the tables throws.
        Connection conn = database.createConnection();
        try {
            return DialectFactory.generateDialect(conn).getTableProcedure(database, conn, schema, false);
        } finally {
            DBUtils.closeConnection(conn);
        }
    }

    public Object previewTableData(Object tableData, Map parameterMap, int rowCount) throws Exception {
        // Starts at row 0 with no column selection. It reads rows 0 to rowCount-1, capped by the
        // data set's size; a negative rowCount reads all rows.
        return previewTableData(tableData, parameterMap, 0, rowCount, null, null);
    }

    public Object previewTableData(Object tableData, Map parameterMap, int start, int end, String[] columnNames,
                                   int[] columnIndexes) throws Exception {
        Calculator calculator = Calculator.createCalculator();
        // Each map entry becomes a calculator variable named by its key's text. parameterMap must
        // not be null.
        for (Iterator it = parameterMap.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            calculator.set(String.valueOf(entry.getKey()), entry.getValue());
        }
        // tableData must be a TableData, or the cast throws ClassCastException.
        DataModel model = ((TableData) tableData).createDataModel(calculator);
        try {
            String[] names = new String[model.getColumnCount()];
            for (int i = 0; i < names.length; i++) {
                names[i] = model.getColumnName(i);
            }
            List<Object[]> rows = new ArrayList<Object[]>();
            // A negative end means all rows; otherwise end is exclusive and capped by the row
            // count. For example, end 50 on a 30-row model copies rows 0 to 29.
            int last = end < 0 ? model.getRowCount() : Math.min(end, model.getRowCount());
            // A negative start counts as 0. A start at or past last copies no rows and gives an
            // empty result that still has the column names.
            for (int r = Math.max(start, 0); r < last; r++) {
                Object[] row = new Object[names.length];
                for (int i = 0; i < names.length; i++) {
                    row[i] = model.getValueAt(r, i);
                }
                rows.add(row);
            }
            // The result keeps its own row arrays, so it stays readable after the model is
            // released in the finally block.
            return new RowsTableData(names, rows);
        } finally {
            model.release();
        }
    }

    /**
     * Rows computed before, as a data set.
     */
    private static class RowsTableData implements TableData, DataModel {
        private final String[] names;
        private final List<Object[]> rows;

        RowsTableData(String[] names, List<Object[]> rows) {
            this.names = names;
            this.rows = rows;
        }

        /**
         * Returns itself because the rows are already computed, so the calculator is not used.
         */
        public DataModel createDataModel(Calculator calculator) {
            return this;
        }

        public ParameterProvider[] getParameters(Calculator calculator) {
            return new ParameterProvider[0];
        }

        public int getRowCount() {
            return rows.size();
        }

        public int getColumnCount() {
            return names.length;
        }

        public String getColumnName(int column) {
            return names[column];
        }

        public Object getValueAt(int row, int column) throws TableDataException {
            // Indexes out of range throw TableDataException instead of the list's or the array's
            // own index exception.
            if (row < 0 || row >= rows.size() || column < 0 || column >= names.length) {
                throw new TableDataException("No value at row " + row + ", column " + column);
            }
            return rows.get(row)[column];
        }

        /**
         * There is nothing to release, since the rows live only in this object.
         */
        public void release() {
        }
    }
}
