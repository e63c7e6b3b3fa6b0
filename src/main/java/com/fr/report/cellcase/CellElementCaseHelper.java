package com.fr.report.cellcase;

import com.fr.base.DynamicUnitList;
import com.fr.report.report.AbstractECReport;

/**
 * A grid seen along rows (ROW: its units are its rows, the opposite ones its columns) or along
 * columns (COLUMN).
 */
public class CellElementCaseHelper {

    /**
     * ROW counts rows as its units and columns as the opposite ones. COLUMN does the reverse.
     */
    public static final CellElementCaseHelper ROW = new CellElementCaseHelper(true);
    public static final CellElementCaseHelper COLUMN = new CellElementCaseHelper(false);

    private final boolean row;

    private CellElementCaseHelper(boolean row) {
        this.row = row;
    }

    /**
     * The sizes of the opposite units: the column widths along rows.
     */
    public DynamicUnitList getSizeList(AbstractECReport report) {
        return row ? report.getColumnWidthList_DEC() : report.getRowHeightList_DEC();
    }

    public int getUnitSize(AbstractECReport report) {
        // The number of units: rows along rows, columns along columns.
        return row ? report.getRowCount() : report.getColumnCount();
    }

    public int getOppoUnitSize(AbstractECReport report) {
        return row ? report.getColumnCount() : report.getRowCount();
    }
}
