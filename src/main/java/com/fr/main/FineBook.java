package com.fr.main;

/**
 * A workbook: named sheets in order.
 */
public interface FineBook {

    /**
     * The count bounds the indexes that getReportName takes.
     */
    int getReportCount();

    String getReportName(int index);
}
