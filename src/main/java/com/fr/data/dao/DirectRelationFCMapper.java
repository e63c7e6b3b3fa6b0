package com.fr.data.dao;

/**
 * A field of no column that relates a bean to the beans of another class whose foreign key
 * column (relatedColumnName) holds its id.
 */
public class DirectRelationFCMapper extends RelationFCMapper {

    private final Class relatedClass;
    private final String relatedColumnName;

    public DirectRelationFCMapper(String fieldName, Class relatedClass, String relatedColumnName) {
        // The link is stored in relatedColumnName of the related class's table, not in this
        // class's table.
        super(fieldName, null);
        this.relatedClass = relatedClass;
        this.relatedColumnName = relatedColumnName;
    }

    public boolean isDirectRelated() {
        return true;
    }

    public Class getRelatedClass() {
        return relatedClass;
    }

    public String getRelatedColumnName() {
        return relatedColumnName;
    }
}
