package com.fr.report;

import com.fr.base.DynamicUnitList;
import com.fr.base.Formula;
import com.fr.base.Margin;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.elementcase.AbstractElementCase;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.report.AbstractECReport;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UNITConstants;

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
        // Cells whose value is not a Formula are left as they are.
        for (Iterator it = ec.cellIterator(); it.hasNext(); ) {
            Object value = ((CellElement) it.next()).getValue();
            if (value instanceof Formula) {
                ((Formula) value).setResult(null);
            }
        }
    }

    /**
     * A list of the heights of the rows of the grid, up to its row count.
     */
    public static DynamicUnitList createRowHeightList(ElementCase ec) {
        // Rows at or past the row count keep the default height the list starts with.
        DynamicUnitList list = new DynamicUnitList(UNITConstants.DEFAULT_ROW_HEIGHT);
        for (int i = 0, n = ec.getRowCount(); i < n; i++) {
            list.set(i, ec.getRowHeight(i));
        }
        return list;
    }

    /**
     * A list of the widths of the columns of the grid, up to its column count.
     */
    public static DynamicUnitList createColumnWidthList(ElementCase ec) {
        // Columns at or past the column count keep the default width the list starts with.
        DynamicUnitList list = new DynamicUnitList(UNITConstants.DEFAULT_COL_WIDTH);
        for (int i = 0, n = ec.getColumnCount(); i < n; i++) {
            list.set(i, ec.getColumnWidth(i));
        }
        return list;
    }

    /**
     * The widths of the columns of the sheet (its own list, not a copy).
     */
    public static DynamicUnitList getColumnWidthList(AbstractECReport report) {
        // Changes made to the returned list change the sheet's column widths.
        return report.getColumnWidthList_DEC();
    }

    /**
     * The width and height of the paper that can be painted on: the paper less its margins.
     */
    public static UNIT[] getPaperPaintWidthAndHeight(PaperSettingProvider paperSetting) {
        Margin margin = paperSetting.getMargin();
        // All in FU, so units of different kinds subtract exactly. For example, a width of 1000 FU
        // with margins of 100 and 150 leaves 750. Margins wider than the paper give a negative
        // width.
        long width = paperSetting.getPaperSize().getWidth().toFU() - margin.getLeft().toFU() - margin.getRight().toFU();
        long height = paperSetting.getPaperSize().getHeight().toFU() - margin.getTop().toFU() - margin.getBottom().toFU();
        return new UNIT[]{FU.getInstance(width), FU.getInstance(height)};
    }

    /**
     * As above, of the paper given, or of the paper of the sheet's settings when none is given.
     */
    public static UNIT[] getPaperPaintWidthAndHeight(PaperSettingProvider paperSetting, ReportSettingsProvider settings) {
        // settings is read only when paperSetting is null, and must then be non-null itself.
        return getPaperPaintWidthAndHeight(paperSetting != null ? paperSetting : settings.getPaperSetting());
    }
}
