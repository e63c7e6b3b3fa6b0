package com.fr.report;

import com.fr.base.Formula;
import com.fr.report.cell.CellElement;
import com.fr.report.elementcase.AbstractElementCase;
import com.fr.report.elementcase.ElementCase;
import com.fr.stable.unit.FU;

import java.util.Iterator;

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

    /**
     * Forgets the results of the formulas of the grid.
     */
    public static void clearFormulaResult(ElementCase ec) {
        for (Iterator it = ec.cellIterator(); it.hasNext(); ) {
            Object value = ((CellElement) it.next()).getValue();
            if (value instanceof Formula) {
                ((Formula) value).setResult(null);
            }
        }
    }
}
