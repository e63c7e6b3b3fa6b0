package com.fr.data.core;

import com.fr.general.FRLogger;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;

import oracle.jdbc.OracleTypes;

/**
 * Helpers for the data layer.
 */
public class DataCoreUtils {

    private DataCoreUtils() {
    }

    /**
     * The value at the row and column of the rows; null (logged) when it can't be read.
     */
    public static Object getTableDataValue(DataModel model, int row, int column) {
        try {
            // Only TableDataException is caught. Other exceptions pass to the caller.
            return model.getValueAt(row, column);
        } catch (TableDataException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            // Null here means either a null cell or a failed read, and callers can't tell the two
            // apart.
            return null;
        }
    }

    /**
     * The Oracle JDBC type code of an out parameter's type name as written in a procedure call
     * ("cursor", "number", "varchar2", "date"...), ignoring case; an unknown name is VARCHAR.
     */
    public static int calculateOracleType(String typeName) {
        // Trims and upper-cases first, so " number " matches. typeName must not be null.
        String name = typeName.trim().toUpperCase();
        // Both spellings of a cursor out parameter give CURSOR.
        if ("CURSOR".equals(name) || "REF CURSOR".equals(name)) {
            return OracleTypes.CURSOR;
        }
        if ("NUMBER".equals(name) || "NUMERIC".equals(name) || "DECIMAL".equals(name)) {
            return OracleTypes.NUMBER;
        }
        if ("INTEGER".equals(name) || "INT".equals(name)) {
            return OracleTypes.INTEGER;
        }
        // FLOAT and DOUBLE both bind as DOUBLE.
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
        // Anything not listed, such as VARCHAR2 or NVARCHAR, is bound as VARCHAR.
        return OracleTypes.VARCHAR;
    }
}
