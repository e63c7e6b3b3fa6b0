package com.fr.report.elementcase;

import com.fr.data.TableDataSource;
import com.fr.page.ReportPageAttrProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.cell.TemplateCellElement;

/**
 * A grid of template cells.
 */
public interface TemplateElementCase extends ElementCase {

    /**
     * Template cells by position; the remove variant also takes the cell out of the grid.
     */
    TemplateCellElement getTemplateCellElement(int column, int row);

    TemplateCellElement removeTemplateCellElement(int column, int row);

    /**
     * Java picks these overloads over ElementCase's whenever the argument's type is
     * TemplateCellElement.
     */
    void addCellElement(TemplateCellElement cell);

    void addCellElement(TemplateCellElement cell, boolean override);

    ReportSettingsProvider getReportSettings();

    /**
     * The repeated rows and columns of its pages.
     */
    ReportPageAttrProvider getReportPageAttr();

    void setReportSettings(ReportSettingsProvider reportSettings);

    /**
     * Where the data sets the cells name are found.
     */
    TableDataSource getTableDataSource();

    boolean isElementCaseReport();
}
