package com.fr.data.dao;

/**
 * A column that holds the id of a bean that belongs to the owner: deleting the owner deletes it.
 */
public class CompatiableIDFCMapper extends ForeignKeyFCMapper {

    public CompatiableIDFCMapper(String fieldName, int type, String columnName, Class relatedClass) {
        // This mapper always deletes in cascade, with cascade type 0.
        super(fieldName, type, columnName, relatedClass, true, 0);
    }

    /**
     * Deletes the bean of the id held by the field; a negative or missing id names none.
     */
    public void delete(Object fieldValue, DAOSession session) throws Exception {
        // An id of -1 marks a bean without a row (see DAOBean). Such ids and non-numbers are
        // skipped.
        if (fieldValue instanceof Number && ((Number) fieldValue).longValue() >= 0) {
            session.deleteByPrimaryKey(getRelatedClass(), ((Number) fieldValue).longValue());
        }
    }
}
