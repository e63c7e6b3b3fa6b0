package com.fr.data.dao;

import com.fr.data.core.db.dml.Table;

/**
 * The table of a class (or of a relation) and the mappers of its fields, the primary key first.
 */
public class ObjectTableMapper {

    private final Table table;
    private final FieldColumnMapper[] mappers;

    public ObjectTableMapper(Table table, FieldColumnMapper[] mappers) {
        this.table = table;
        // The array is kept as given and returned as it is by getFieldColumnMappers, so changes to
        // it show here.
        this.mappers = mappers;
    }

    public Table getTable() {
        return table;
    }

    public FieldColumnMapper[] getFieldColumnMappers() {
        return mappers;
    }

    /**
     * The mapper of the primary key; null when there is none.
     */
    public FieldColumnMapper getPrimaryKey() {
        // The first primary key found wins. With a key of several fields, only the first is
        // returned.
        for (int i = 0; i < mappers.length; i++) {
            if (mappers[i].isPrimaryKey()) {
                return mappers[i];
            }
        }
        return null;
    }

    public FieldColumnMapper findFCMapperByFieldName(String fieldName) {
        for (int i = 0; i < mappers.length; i++) {
            // Field names must match exactly, case included.
            if (mappers[i].getFieldName().equals(fieldName)) {
                return mappers[i];
            }
        }
        return null;
    }

    /**
     * Column names match ignoring case, as databases report them in either.
     */
    public FieldColumnMapper findFCMapperByColumnName(String columnName) {
        for (int i = 0; i < mappers.length; i++) {
            // A null columnName matches nothing, and neither does a mapper without a column.
            if (columnName != null && columnName.equalsIgnoreCase(mappers[i].getColumnName())) {
                return mappers[i];
            }
        }
        return null;
    }

    /**
     * The number of fields that have a column.
     */
    public int getFieldColumnMapperCount() {
        int count = 0;
        for (int i = 0; i < mappers.length; i++) {
            // With 3 mappers of which one has no column, the count is 2.
            if (mappers[i].getColumnName() != null) {
                count++;
            }
        }
        return count;
    }
}
