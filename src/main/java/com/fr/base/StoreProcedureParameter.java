package com.fr.base;

import com.fr.stable.ParameterProvider;

/**
 * A declared parameter of a stored procedure: name, mode (IN, OUT, INOUT), JDBC type and the
 * default value given for it.
 */
public class StoreProcedureParameter implements ParameterProvider {

    /**
     * getSchema returns one of these; the JDBC type is kept apart, in type.
     */
    public static final int IN = 2147483646;
    public static final int OUT = 2147483645;
    public static final int INOUT = 2147483644;

    private final String name;
    private Object value;
    /**
     * The mode, not a database schema.
     */
    private final int schema;
    private final int type;

    public StoreProcedureParameter(String name, int schema, int type) {
        this(name, null, schema, type);
    }

    public StoreProcedureParameter(String name, Object value, int schema, int type) {
        this.name = name;
        this.value = value;
        this.schema = schema;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * The mode: IN, OUT or INOUT.
     */
    public int getSchema() {
        return schema;
    }

    public int getType() {
        return type;
    }
}
