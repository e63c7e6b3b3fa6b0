package com.fr.data.core;

import oracle.jdbc.OracleTypes;

/**
 * Helpers for the data layer.
 */
public class DataCoreUtils {

    private DataCoreUtils() {
    }

    /**
     * The Oracle JDBC type code of an out parameter's type name as written in a procedure call
     * ("cursor", "number", "varchar2", "date"...), ignoring case; an unknown name is VARCHAR.
     */
    public static int calculateOracleType(String typeName) {
        String name = typeName.trim().toUpperCase();
        if ("CURSOR".equals(name) || "REF CURSOR".equals(name)) {
            return OracleTypes.CURSOR;
        }
        if ("NUMBER".equals(name) || "NUMERIC".equals(name) || "DECIMAL".equals(name)) {
            return OracleTypes.NUMBER;
        }
        if ("INTEGER".equals(name) || "INT".equals(name)) {
            return OracleTypes.INTEGER;
        }
        if ("FLOAT".equals(name) || "DOUBLE".equals(name)) {
            return OracleTypes.DOUBLE;
        }
        if ("DATE".equals(name)) {
            return OracleTypes.DATE;
        }
        if ("TIMESTAMP".equals(name)) {
            return OracleTypes.TIMESTAMP;
        }
        if ("CLOB".equals(name)) {
            return OracleTypes.CLOB;
        }
        if ("BLOB".equals(name)) {
            return OracleTypes.BLOB;
        }
        if ("CHAR".equals(name)) {
            return OracleTypes.CHAR;
        }
        return OracleTypes.VARCHAR;
    }
}
