package com.fr.io.exporter;

import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetProvider;

import java.io.OutputStream;

/**
 * Writes a computed template, as a book or as its pages, in a file format.
 */
public interface AppExporter {

    void export(OutputStream out, ResultWorkBook book) throws Exception;

    /**
     * A format may take only one of the two forms; CPTExporter throws for page sets.
     */
    void export(OutputStream out, PageSetProvider pageSet) throws Exception;
}
