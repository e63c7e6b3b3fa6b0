package com.fr.data.core.db.dml;

import com.fr.general.ComparatorUtils;
import com.fr.stable.StringUtils;

/**
 * A table named in SQL, with its schema when one is given.
 */
public class Table {

    private final String schema;
    private final String name;

    public Table(String name) {
        this(null, name);
    }

    public Table(String schema, String name) {
        this.schema = schema;
        this.name = name;
    }

    public String getSchema() {
        return schema;
    }

    public String getName() {
        return name;
    }

    public boolean equals(Object obj) {
        return obj instanceof Table && ComparatorUtils.equals(schema, ((Table) obj).schema)
                && ComparatorUtils.equals(name, ((Table) obj).name);
    }

    public int hashCode() {
        // Schema and name are both hashed, as equals compares both. A null field counts as 0.
        return (schema == null ? 0 : schema.hashCode() * 31) + (name == null ? 0 : name.hashCode());
    }

    /**
     * The name as written in SQL without quotes: "schema.name", or "name" without a schema.
     */
    public String toString() {
        // A blank schema is left out as well as a null one: Table(" ", "t") prints as "t".
        return StringUtils.isBlank(schema) ? name : schema + "." + name;
    }
}
