package com.fr.general;

import java.util.Arrays;

/**
 * Null-safe comparisons.
 */
public class ComparatorUtils {

    private ComparatorUtils() {
    }

    /**
     * True when both are null or the first equals the second; two arrays of objects are equal
     * when their elements are.
     */
    public static boolean equals(Object obj1, Object obj2) {
        // Arrays.equals compares arrays of objects element by element, where an array's own equals
        // would test identity. Arrays nested inside are still compared by their own equals.
        if (obj1 instanceof Object[] && obj2 instanceof Object[]) {
            return Arrays.equals((Object[]) obj1, (Object[]) obj2);
        }
        return obj1 == null ? obj2 == null : obj1.equals(obj2);
    }

    /**
     * True when both are null or the two texts differ only in case.
     */
    public static boolean equalsIgnoreCase(String s1, String s2) {
        return s1 == null ? s2 == null : s1.equalsIgnoreCase(s2);
    }
}
