package com.fr.report.fun;

/**
 * Plug-in that reads an uploaded Excel file into a template in place of the built-in importer.
 */
public interface ExcelImportProcessor {
}
