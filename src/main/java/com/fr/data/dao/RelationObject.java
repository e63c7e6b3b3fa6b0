package com.fr.data.dao;

/**
 * A row of a relation table: its id and the related beans. With toObj the beans are loaded
 * whole; without it they carry only their ids, and getValue gives those ids.
 */
public class RelationObject {

    /**
     * -1 means the relation's own id is not yet known.
     */
    private long id = -1;
    private DAOBean[] values;
    private boolean toObj;

    private RelationObject(long id, DAOBean[] values, boolean toObj) {
        this.id = id;
        this.values = values;
        this.toObj = toObj;
    }

    /**
     * The key is not kept; the related classes are read from the beans themselves.
     */
    public static RelationObject getInstance(long id, ClassArrayKey key, DAOBean[] values, boolean toObj) {
        return new RelationObject(id, values, toObj);
    }

    /**
     * A relation of beans that carry only their ids, its own id not yet known.
     */
    public static RelationObject getInstance(DAOBean[] values) {
        return new RelationObject(-1, values, false);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public boolean isToObj() {
        return toObj;
    }

    /**
     * The related bean of the class (with toObj) or its id as a Long; null when none is of that
     * class.
     */
    public Object getValue(Class clazz) {
        for (int i = 0; i < values.length; i++) {
            // Matches the exact class, not a subclass, and the first bean of that class wins, so a
            // later bean of the same class is never returned.
            if (values[i] != null && values[i].getClass() == clazz) {
                return toObj ? (Object) values[i] : Long.valueOf(values[i].getId());
            }
        }
        return null;
    }
}
