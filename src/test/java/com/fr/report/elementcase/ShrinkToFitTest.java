/*
 * Checks how a worksheet raises a row's height or a column's width so a cell's text fits, reading
 * the size before and after each fit call. A cell that spans rows is also checked for how the
 * extra height is split and for rows of zero height.
 */
package com.fr.report.elementcase;

import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.unit.FU;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ShrinkToFitTest {

    /**
     * The tests rely on this text wrapping to more than three default row heights, and on its
     * one-line width being more than five default column widths.
     */
    private static final String LONG = "A long text that can't be shown on one line of a column only seventy-two pixels wide";

    private static TemplateCellElement cell(WorkSheet sheet, int c, int r, String text) {
        TemplateCellElement cell = new DefaultTemplateCellElement(c, r);
        cell.setValue(text);
        // No style of its own: it has the default style.
        sheet.addCellElement(cell);
        return cell;
    }

    // A long text grows its row and its column; a short one never shrinks them.
    @Test
    public void growsRowsAndColumnsToTheirText() {
        WorkSheet sheet = new WorkSheet();
        long height = sheet.getRowHeight(0).toFU();
        sheet.shrinkTOFitRowHeightForCellElement(cell(sheet, 0, 0, LONG));
        assertTrue(sheet.getRowHeight(0).toFU() > 3 * height);

        // Row 1 starts far taller than "short" needs, and the fit leaves it unchanged rather than
        // lowering it.
        sheet.setRowHeight(1, FU.getInstance(5000000));
        sheet.shrinkTOFitRowHeightForCellElement(cell(sheet, 0, 1, "short"));
        assertEquals(5000000, sheet.getRowHeight(1).toFU());

        long width = sheet.getColumnWidth(1).toFU();
        sheet.shrinkTOFitColumnWidthForCellElement(cell(sheet, 1, 2, LONG));
        assertTrue(sheet.getColumnWidth(1).toFU() > 5 * width);
        sheet.shrinkTOFitColumnWidthForCellElement(cell(sheet, 2, 2, "x"));
        assertEquals(width, sheet.getColumnWidth(2).toFU());
    }

    // A cell over several rows shares the missing height among them; hidden rows stay hidden.
    @Test
    public void spreadsTheMissingHeightOverVisibleRows() {
        WorkSheet sheet = new WorkSheet();
        TemplateCellElement cell = cell(sheet, 0, 0, LONG);
        cell.setRowSpan(3);
        sheet.recalculateCellCase();
        sheet.setRowHeight(1, FU.getInstance(0));
        long before = sheet.getRowHeight(0).toFU();
        sheet.shrinkTOFitRowHeightForCellElement(cell);
        // Row 1, at zero height, gets none of the extra height. Rows 0 and 2 share it and differ
        // by at most one unit when it doesn't split evenly.
        assertEquals(0, sheet.getRowHeight(1).toFU());
        long grown0 = sheet.getRowHeight(0).toFU() - before;
        long grown2 = sheet.getRowHeight(2).toFU() - before;
        assertTrue(grown0 > 0);
        assertTrue(Math.abs(grown0 - grown2) <= 1);

        // Hidden rows or a column too narrow (under 5 pt) are left alone.
        sheet.setRowHeight(0, FU.getInstance(0));
        // With all three spanned rows at zero height there is no visible row to grow, so row 2
        // stays at zero.
        sheet.setRowHeight(2, FU.getInstance(0));
        sheet.shrinkTOFitRowHeightForCellElement(cell);
        assertEquals(0, sheet.getRowHeight(2).toFU());
        sheet.setColumnWidth(3, FU.getInstance(190499));
        sheet.shrinkTOFitRowHeightForCellElement(cell(sheet, 3, 5, LONG));
        // Row 4 holds no cell and keeps the default height, which row 5, under a long text in the
        // narrow column 3, must keep too.
        assertEquals(sheet.getRowHeight(4), sheet.getRowHeight(5));
    }
}
