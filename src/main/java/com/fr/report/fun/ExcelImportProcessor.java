package com.fr.report.fun;

import com.fr.main.TemplateWorkBook;

import java.io.InputStream;
import java.util.Map;

/**
 * Plug-in that reads an uploaded Excel file into a template in place of the built-in importer.
 */
public interface ExcelImportProcessor {

    /**
     * The workbook read from the file of the name (its suffix tells the kind); null for a kind
     * the processor doesn't read.
     */
    TemplateWorkBook generateWorkBookByStream(InputStream is, String name, Map<String, Object> paraMap) throws Exception;
}
