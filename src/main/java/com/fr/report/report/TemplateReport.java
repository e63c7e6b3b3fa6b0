package com.fr.report.report;

import com.fr.data.TableDataSource;

/**
 * A sheet of a template.
 */
public interface TemplateReport extends Report {

    /**
     * Whether the sheet is a grid of cells.
     */
    boolean isElementCaseReport();

    TableDataSource getTableDataSource();
}
