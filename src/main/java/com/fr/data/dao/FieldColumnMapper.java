package com.fr.data.dao;

import java.sql.Types;

/**
 * Maps a field of a bean to a column of its table (none when columnName is null), with the
 * column's JDBC type.
 */
public class FieldColumnMapper {

    private final String fieldName;
    private final int type;
    private final String columnName;
    private final boolean primaryKey;

    public FieldColumnMapper(String fieldName, int type, String columnName) {
        // A mapper made this way is never a primary key.
        this(fieldName, type, columnName, false);
    }

    public FieldColumnMapper(String fieldName, int type, String columnName, boolean primaryKey) {
        this.fieldName = fieldName;
        this.type = type;
        this.columnName = columnName;
        this.primaryKey = primaryKey;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getColumnName() {
        return columnName;
    }

    public int getType() {
        return type;
    }

    public boolean isPrimaryKey() {
        return primaryKey;
    }

    public boolean isForeignKey() {
        // ForeignKeyFCMapper overrides this to return true.
        return false;
    }

    /**
     * The value of the field as written to the column.
     */
    public Object field2Value(Object fieldValue, DAOSession session) throws Exception {
        return fieldValue;
    }

    /**
     * The value of the column as set to the field: numbers of integer and floating columns become
     * Integer, Long or Double whatever class the driver gave.
     */
    public Object value2Field(Object value, DAOSession session) throws Exception {
        // Null and non-numbers pass unchanged.
        if (!(value instanceof Number)) {
            return value;
        }
        Number n = (Number) value;
        // A BigDecimal 7 from a BIGINT column becomes Long 7. Integer columns cut fractions, so
        // 2.9 gives 2.
        switch (type) {
            case Types.BIGINT:
                return Long.valueOf(n.longValue());
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
                return Integer.valueOf(n.intValue());
            case Types.REAL:
            case Types.FLOAT:
            case Types.DOUBLE:
                return Double.valueOf(n.doubleValue());
            // NUMERIC, DECIMAL and other types keep the class the driver gave.
            default:
                return value;
        }
    }
}
