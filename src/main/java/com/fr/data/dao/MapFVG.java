package com.fr.data.dao;

import java.util.Map;

/**
 * Field values kept in a map by field name.
 */
public class MapFVG implements FieldValueGetter {

    private final Map values;

    public MapFVG(Map values) {
        this.values = values;
    }

    public Object getFieldValue(String fieldName) {
        // A missing field and a null value both give null.
        return values.get(fieldName);
    }
}
