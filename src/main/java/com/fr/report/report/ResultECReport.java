package com.fr.report.report;

import com.fr.page.ReportPageAttrProvider;
import com.fr.report.elementcase.ResultElementCase;

/**
 * A computed sheet that is a grid of cells.
 */
public interface ResultECReport extends ECReport, ResultReport, ResultElementCase {

    ReportPageAttrProvider getReportPageAttr();

    /**
     * The template row each row comes from, by row; null when the sheet was not computed from a
     * template.
     */
    int[] getRowMappingArray();

    /**
     * The template column each column comes from, by column; null as for the rows.
     */
    int[] getColumnMappingArray();
}
