package com.fr.io.importer;

/**
 * An Excel file whose data can't be put into a write report.
 */
public class WriteExcelImportException extends Exception {

    /**
     * Only a message is kept, never a cause.
     */
    public WriteExcelImportException(String message) {
        super(message);
    }
}
