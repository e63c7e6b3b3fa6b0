package com.fr.data.core.db;

import com.fr.data.core.db.dialect.Dialect;

/**
 * A table, view or stored procedure of a database schema, as the dialect that listed it found it.
 */
public class TableProcedure {

    private final String schema;
    private final String name;
    private final String type;
    /**
     * Each entry carries the dialect that listed it. AbstractDialect passes itself here when it
     * lists tables.
     */
    private final Dialect dialect;

    /**
     * @param type "TABLE", "VIEW" or "PROCEDURE"
     */
    public TableProcedure(String schema, String name, String type, Dialect dialect) {
        this.schema = schema;
        this.name = name;
        this.type = type;
        this.dialect = dialect;
    }

    public String getSchema() {
        return schema;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
}
