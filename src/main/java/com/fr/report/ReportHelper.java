package com.fr.report;

import com.fr.report.elementcase.AbstractElementCase;
import com.fr.stable.unit.FU;

/**
 * Measures of sheets.
 */
public class ReportHelper {

    private ReportHelper() {
    }

    /**
     * The width of the columns that hold cells.
     */
    public static FU getTotalColumnWidth(AbstractElementCase ec) {
        return ec.getColumnWidthList_DEC().getRangeValue(0, ec.getColumnCount());
    }

    /**
     * The height of the rows that hold cells.
     */
    public static FU getTotalRowHeight(AbstractElementCase ec) {
        return ec.getRowHeightList_DEC().getRangeValue(0, ec.getRowCount());
    }
}
