package com.fr.general.data;

/**
 * The rows of a data set.
 */
public interface DataModel {

    int getRowCount() throws TableDataException;

    int getColumnCount() throws TableDataException;

    String getColumnName(int column) throws TableDataException;

    Object getValueAt(int row, int column) throws TableDataException;

    /**
     * Whether there is a row at the index.
     */
    default boolean hasRow(int row) throws TableDataException {
        // A negative row gives false without asking for the row count; otherwise getRowCount may
        // throw.
        return row >= 0 && row < getRowCount();
    }

    /**
     * Frees what the rows are read from (a connection, a result set).
     */
    void release() throws Exception;
}
