package com.fr.data.core.db;

/**
 * A column of a query's result: its name (label), JDBC type, type name, precision and scale.
 */
public class ColumnInformation {

    /**
     * All fields are final, so a column's description can't change after it is built.
     */
    private final String columnName;
    private final int columnType;
    private final String columnTypeName;
    private final int precision;
    private final int scale;

    public ColumnInformation(String columnName, int columnType, String columnTypeName, int precision, int scale) {
        this.columnName = columnName;
        this.columnType = columnType;
        this.columnTypeName = columnTypeName;
        this.precision = precision;
        this.scale = scale;
    }

    public String getColumnName() {
        return columnName;
    }

    public int getColumnType() {
        return columnType;
    }
}
