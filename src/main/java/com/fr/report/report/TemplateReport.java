package com.fr.report.report;

import com.fr.data.TableDataSource;
import com.fr.privilege.finegrain.WorkSheetPrivilegeControl;

/**
 * A sheet of a template.
 */
public interface TemplateReport extends Report {

    /**
     * Whether the sheet is a grid of cells.
     */
    boolean isElementCaseReport();

    TableDataSource getTableDataSource();

    /**
     * The roles the whole sheet is hidden from.
     */
    WorkSheetPrivilegeControl getWorkSheetPrivilegeControl();
}
