package com.fr.stable;

/**
 * Shared marks.
 */
public class Constants {

    /**
     * Stands for a value not set yet (null being a value).
     */
    public static final Object INIT_NULL = new Object() {
        // Compared by identity; the text only names it when printed.
        public String toString() {
            return "INIT_NULL";
        }
    };

    private Constants() {
    }
}
