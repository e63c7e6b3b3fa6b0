package com.fr.data.dao;

import com.fr.data.core.db.dml.Select;

import java.util.ArrayList;
import java.util.List;

/**
 * The fields to sort a listing by, in order, each ascending or descending.
 */
public class SortInfo {

    /**
     * Kept in step with ascending, so index i of both lists is one sort key, in the order added.
     */
    private final List<String> fieldNames = new ArrayList<String>();
    private final List<Boolean> ascending = new ArrayList<Boolean>();

    public void addSortInfo(String fieldName, boolean asc) {
        fieldNames.add(fieldName);
        ascending.add(Boolean.valueOf(asc));
    }

    /**
     * Adds the ORDER BY of the fields' columns to the select.
     */
    public void createOrderBy(Select select, ObjectTableMapper mapper) {
        for (int i = 0; i < fieldNames.size(); i++) {
            FieldColumnMapper fc = mapper.findFCMapperByFieldName(fieldNames.get(i));
            // A field with no column, such as a relation field, fails here, after the earlier
            // fields are already added to the select.
            if (fc == null || fc.getColumnName() == null) {
                throw new IllegalArgumentException("FieldName " + fieldNames.get(i) + " has no column to sort by.");
            }
            select.addOrderBy(fc.getColumnName(), ascending.get(i).booleanValue());
        }
    }
}
