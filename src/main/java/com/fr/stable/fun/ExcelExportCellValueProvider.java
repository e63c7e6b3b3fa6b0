package com.fr.stable.fun;

/**
 * Plug-in that gives cell values for Excel export.
 */
public interface ExcelExportCellValueProvider {
}
