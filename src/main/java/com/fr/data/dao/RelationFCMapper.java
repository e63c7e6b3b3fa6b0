package com.fr.data.dao;

import java.sql.Types;

/**
 * A field of no column that relates a bean to beans of other classes through a relation table,
 * mapped under ClassArrayKey(owner, related classes): its columns are the class names plus "id".
 */
public class RelationFCMapper extends FieldColumnMapper {

    private final Class[] indirectRelatedClass;

    public RelationFCMapper(String fieldName, Class[] indirectRelatedClass) {
        // Types.OTHER and a null column name: the field has no column in the owner's table.
        super(fieldName, Types.OTHER, null);
        this.indirectRelatedClass = indirectRelatedClass;
    }

    /**
     * Always false, as the relation goes through the relation table.
     */
    public boolean isDirectRelated() {
        return false;
    }

    public Class[] getIndirectRelatedClass() {
        return indirectRelatedClass;
    }
}
