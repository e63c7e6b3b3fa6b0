/*
 * Holds an unchangeable description of one column. The short constructor gives a column with no
 * size or default that may be null, is not in the primary key and does not number itself.
 */
package com.fr.data.core.db.tableObject;

/**
 * A column of a table to create: name, JDBC type, size, default value, and whether it may be null,
 * belongs to the primary key and numbers itself.
 */
public class Column {

    private final String name;
    private final int type;
    private final ColumnSize columnSize;
    private final Object defaultValue;
    private final boolean allowNull;
    private final boolean primaryKey;
    private final boolean selfIncreased;

    public Column(String name, int type, ColumnSize columnSize) {
        this(name, type, columnSize, null, true, false, false);
    }

    public Column(String name, int type, ColumnSize columnSize, Object defaultValue, boolean allowNull,
                  boolean primaryKey, boolean selfIncreased) {
        this.name = name;
        this.type = type;
        // A null size is replaced by ColumnSize(), whose text is "", so getColumnSize never
        // returns null.
        this.columnSize = columnSize == null ? new ColumnSize() : columnSize;
        this.defaultValue = defaultValue;
        this.allowNull = allowNull;
        this.primaryKey = primaryKey;
        this.selfIncreased = selfIncreased;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public ColumnSize getColumnSize() {
        return columnSize;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public boolean isAllowNull() {
        return allowNull;
    }

    public boolean isPrimaryKey() {
        return primaryKey;
    }

    public boolean isSelfIncreased() {
        return selfIncreased;
    }
}
