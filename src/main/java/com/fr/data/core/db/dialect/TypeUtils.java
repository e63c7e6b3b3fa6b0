package com.fr.data.core.db.dialect;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

/**
 * The names of the JDBC types of java.sql.Types.
 */
public class TypeUtils {

    private static final Map<Integer, String> NAMES = new HashMap<Integer, String>();
    private static final Map<String, Integer> CODES = new HashMap<String, Integer>();

    static {
        // Every static int field of the running JDK's Types is named, whatever that version
        // declares.
        for (Field field : Types.class.getFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == int.class) {
                try {
                    NAMES.put((Integer) field.get(null), field.getName());
                    CODES.put(field.getName(), (Integer) field.get(null));
                } catch (IllegalAccessException e) {
                    // A public field of Types should always be readable; if it is not, the class
                    // fails to initialise.
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    private TypeUtils() {
    }

    /**
     * getTypeName(Types.VARCHAR) is "VARCHAR"; an unknown code is "OTHER".
     */
    public static String getTypeName(int type) {
        String name = NAMES.get(Integer.valueOf(type));
        return name == null ? "OTHER" : name;
    }

    /**
     * The code of a type name of java.sql.Types (upper case); OTHER when unknown.
     */
    static int getTypeCode(String name) {
        // The lookup is exact, so "varchar" gives OTHER.
        Integer code = CODES.get(name);
        return code == null ? Types.OTHER : code.intValue();
    }
}
