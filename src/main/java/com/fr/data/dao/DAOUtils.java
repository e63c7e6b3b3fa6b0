package com.fr.data.dao;

/**
 * Names used by the DAO mappings.
 */
public class DAOUtils {

    private DAOUtils() {
    }

    /**
     * The class name without its package: com.a.Role gives "Role". It names a class's field (and,
     * with "id", its column) in a relation table.
     */
    public static String getClassNameWithOutPath(Class clazz) {
        String name = clazz.getName();
        // A class in no package has no dot, so lastIndexOf gives -1 and the whole name is kept.
        return name.substring(name.lastIndexOf('.') + 1);
    }
}
