package com.fr.record;

/**
 * One shared instance builds inserts for the export log table.
 */
public class ExportRecord extends NTTRecord {

    public static final String TABLE_NAME = "fr_exprecord";

    /**
     * Made when the class loads. The private constructor keeps it the only instance.
     */
    private static ExportRecord SC = new ExportRecord();

    private ExportRecord() {
    }

    public static ExportRecord getInstance() {
        return SC;
    }

    public String getTableName() {
        return TABLE_NAME;
    }
}
