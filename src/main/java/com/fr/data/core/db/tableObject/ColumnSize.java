package com.fr.data.core.db.tableObject;

/**
 * The size of a column, or none (the type's own).
 */
public class ColumnSize {

    private final int size;

    public ColumnSize() {
        this(-1);
    }

    public ColumnSize(int size) {
        this.size = size;
    }

    /**
     * The size as written in DDL; "" when there is none.
     */
    public String toString() {
        // Every negative size counts as none, not only -1. A size of 0 is written as "0".
        return size < 0 ? "" : String.valueOf(size);
    }
}
