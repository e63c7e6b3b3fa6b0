package com.fr.data.core.db.dml;

/**
 * SQL text helpers.
 */
public class SQLUtils {

    /**
     * Indexed by compare type. The spaces around each operator let a caller join a column, the
     * operator and a value directly.
     */
    private static final String[] OPERATORS = {" = ", " <> ", " > ", " >= ", " < ", " <= "};

    private SQLUtils() {
    }

    /**
     * The comparison operator of a compare type and the value to write after it: 0 "=", 1 "<>",
     * 2 ">", 3 ">=", 4 "<", 5 "<=".
     */
    public static String[] getOPAndValueString(int compareType, String value) {
        if (compareType < 0 || compareType >= OPERATORS.length) {
            throw new IllegalArgumentException("Unknown compare type: " + compareType);
        }
        return new String[]{OPERATORS[compareType], value};
    }
}
