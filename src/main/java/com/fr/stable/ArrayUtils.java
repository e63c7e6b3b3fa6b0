package com.fr.stable;

import java.lang.reflect.Array;

/**
 * Null-safe array helpers.
 */
public class ArrayUtils {

    public static final String[] EMPTY_STRING_ARRAY = new String[0];

    private ArrayUtils() {
    }

    /**
     * The length of any array; 0 for null.
     */
    public static int getLength(Object array) {
        return array == null ? 0 : Array.getLength(array);
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }
}
