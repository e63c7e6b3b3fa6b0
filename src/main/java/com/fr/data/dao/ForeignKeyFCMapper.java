package com.fr.data.dao;

/**
 * A column that holds the id of a bean of another class. With delCascade and cascade type 0 the
 * related row goes when the relation is removed; otherwise the key is set to -1.
 */
public class ForeignKeyFCMapper extends FieldColumnMapper {

    private final Class relatedClass;
    private final boolean delCascade;
    private final int cascadeType;

    public ForeignKeyFCMapper(String fieldName, int type, String columnName, Class relatedClass,
                              boolean delCascade, int cascadeType) {
        // Foreign keys are never primary keys: this constructor passes false.
        super(fieldName, type, columnName);
        this.relatedClass = relatedClass;
        this.delCascade = delCascade;
        this.cascadeType = cascadeType;
    }

    public boolean isForeignKey() {
        return true;
    }

    public Class getRelatedClass() {
        return relatedClass;
    }

    public boolean isDelCascade() {
        return delCascade;
    }

    public int getCascadeType() {
        return cascadeType;
    }
}
