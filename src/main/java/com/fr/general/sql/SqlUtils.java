package com.fr.general.sql;

/**
 * Helpers for SQL texts.
 */
public class SqlUtils {

    private SqlUtils() {
    }

    /**
     * A query that gives the columns of the query but no rows; a text that is not a SELECT (a
     * procedure call...) as it is.
     */
    public static String tryConvertToNoRecord(String sql) {
        // Checked without case after trimming, so a text starting with "WITH" is returned
        // unchanged.
        if (sql == null || !sql.trim().toLowerCase().startsWith("select")) {
            return sql;
        }
        // Many databases need a name on the derived table; 1 = 0 keeps every row out.
        return "SELECT * FROM (" + sql + ") FR_NO_RECORD WHERE 1 = 0";
    }
}
