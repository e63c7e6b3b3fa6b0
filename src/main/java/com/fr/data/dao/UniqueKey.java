package com.fr.data.dao;

/**
 * A set of columns whose values together are unique in a table.
 */
public class UniqueKey {

    private final String[] columnNames;

    public UniqueKey(String[] columnNames) {
        // The array is kept as given, not copied, so changing it changes the key.
        this.columnNames = columnNames;
    }

    public String[] getColumnNames() {
        return columnNames;
    }
}
