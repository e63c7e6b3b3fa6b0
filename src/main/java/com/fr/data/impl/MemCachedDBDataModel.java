/*
 * Stores query rows in an in-memory list through four protected hooks: addRow appends in arrival
 * order, getRow reads by zero-based index, rowCount gives the size and clear empties it.
 */
package com.fr.data.impl;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a SQL query, kept in memory.
 */
public class MemCachedDBDataModel extends AbstractDBDataModel {

    private final List<Object[]> rows = new ArrayList<Object[]>();

    public MemCachedDBDataModel(Connection database, String sql) {
        super(database, sql);
    }

    protected void addRow(Object[] row) {
        rows.add(row);
    }

    protected Object[] getRow(int index) {
        return rows.get(index);
    }

    protected int rowCount() {
        return rows.size();
    }

    protected void clear() {
        rows.clear();
    }
}
