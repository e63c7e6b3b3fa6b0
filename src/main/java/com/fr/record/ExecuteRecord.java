package com.fr.record;

/**
 * One shared instance builds inserts for the execute log table.
 */
public class ExecuteRecord extends NTTRecord {

    public static final String TABLE_NAME = "fr_exerecord";

    /**
     * Made when the class loads. The private constructor keeps it the only instance.
     */
    private static ExecuteRecord SC = new ExecuteRecord();

    private ExecuteRecord() {
    }

    public static ExecuteRecord getInstance() {
        return SC;
    }

    public String getTableName() {
        return TABLE_NAME;
    }
}
