package com.fr.record;

/**
 * One shared instance builds inserts for the print log table.
 */
public class PrintRecord extends NTRecord {

    public static final String TABLE_NAME = "fr_ptrecord";

    /**
     * Made when the class loads. The private constructor keeps it the only instance.
     */
    private static PrintRecord SC = new PrintRecord();

    private PrintRecord() {
    }

    public static PrintRecord getInstance() {
        return SC;
    }

    public String getTableName() {
        return TABLE_NAME;
    }
}
