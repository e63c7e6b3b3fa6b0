package com.fr.data.core.db.dialect;

import java.sql.Connection;

/**
 * Sybase Adaptive Server: the Transact-SQL of SQL Server, but identity columns without seed.
 */
public class SybaseDialect extends MSSQLDialect {

    public String createSequence(Connection conn, String tableName, String columnName, String columnType) {
        // The identity keyword follows the type, e.g. "int" becomes "int identity".
        return columnType + " identity";
    }
}
