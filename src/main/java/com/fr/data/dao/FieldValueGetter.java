package com.fr.data.dao;

/**
 * Gives the value of a field by its name.
 */
public interface FieldValueGetter {

    /**
     * MapFVG gives null for a field it does not hold.
     */
    Object getFieldValue(String fieldName) throws Exception;
}
