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
        // Array.getLength throws IllegalArgumentException for an object that is not an array.
        return array == null ? 0 : Array.getLength(array);
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    /**
     * A new array of the elements of both, of the first one's component type (so it can be cast
     * to the type of the first array); a null array counts as empty.
     */
    public static Object[] addAll(Object[] array1, Object[] array2) {
        if (array1 == null) {
            // Both null gives null, not an empty array; one null gives a copy, never the caller's
            // array.
            return array2 == null ? null : array2.clone();
        }
        if (array2 == null) {
            return array1.clone();
        }
        // Elements of array2 must fit array1's type: String[] plus {Integer} throws
        // ArrayStoreException.
        Object[] joined = (Object[]) Array.newInstance(array1.getClass().getComponentType(), array1.length + array2.length);
        System.arraycopy(array1, 0, joined, 0, array1.length);
        System.arraycopy(array2, 0, joined, array1.length, array2.length);
        return joined;
    }

    /**
     * Whether the array holds an element equal to the object (null matches null).
     */
    public static boolean contains(Object[] array, Object object) {
        // A null array holds nothing, so the answer is false.
        for (int i = 0; array != null && i < array.length; i++) {
            if (object == null ? array[i] == null : object.equals(array[i])) {
                return true;
            }
        }
        return false;
    }
}
