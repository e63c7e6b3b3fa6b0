package com.fr.data.dao;

import com.fr.stable.StableUtils;

/**
 * The field values of a bean, read from its fields whatever their access.
 */
public class ObjectFVG implements FieldValueGetter {

    private final Object bean;

    public ObjectFVG(Object bean) {
        this.bean = bean;
    }

    public Object getFieldValue(String fieldName) {
        // Reads the field itself, private ones included, without calling a getter.
        return StableUtils.getPrivateFieldValue(bean, fieldName);
    }
}
