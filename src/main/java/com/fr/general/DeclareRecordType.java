package com.fr.general;

/**
 * The kind of a template record, written as its mark into the type column of the record tables.
 */
public enum DeclareRecordType {

    /**
     * Each mark is the value written to the type column, so marks must stay distinct and stay with
     * their kinds.
     */
    EXECUTE_TYPE_PAGE((short) 0, "page"),
    EXECUTE_TYPE_WRITE((short) 1, "write"),
    EXPORT_TYPE_EXCEL((short) 2, "excel"),
    EXPORT_TYPE_PDF((short) 3, "pdf"),
    EXPORT_TYPE_WORD((short) 4, "word"),
    EXPORT_TYPE_HTML((short) 5, "html"),
    EXPORT_TYPE_CPT((short) 6, "cpt");

    private final short typeMark;
    private final String typeString;

    DeclareRecordType(short typeMark, String typeString) {
        this.typeMark = typeMark;
        this.typeString = typeString;
    }

    public short getTypeMark() {
        return typeMark;
    }

    public String getTypeString() {
        return typeString;
    }
}
