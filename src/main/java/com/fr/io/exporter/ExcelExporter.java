package com.fr.io.exporter;

import com.fr.main.workbook.ResultWorkBook;

import java.io.OutputStream;

/**
 * Writes a computed template as an Excel workbook.
 */
public abstract class ExcelExporter implements AppExporter {

    /**
     * Writes the sheets at the indexes (all when null); cellsOnly skips what is not a cell.
     */
    public abstract void export(OutputStream out, ResultWorkBook book, boolean cellsOnly, int[] sheets) throws Exception;
}
