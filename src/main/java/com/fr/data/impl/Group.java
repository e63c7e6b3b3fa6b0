package com.fr.data.impl;

/**
 * One group of a grouped data column, standing for its value.
 */
public class Group {

    private Object value;

    /**
     * The value is held as given, null included.
     */
    public Group(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
