/*
 * Builds small sheets of template cells by name, runs SheetUtils.calculateDefaultParent and checks
 * the left and up parents it fills in. cell() adds a cell and gives it an expand attribute only
 * when the direction is not negative. attr() reads the attribute back from the sheet afterwards,
 * because cells built without one only get one during the calculation.
 */
package com.fr.report.core;

import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.ColumnRow;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class SheetUtilsTest {

    /**
     * A negative direction leaves the cell without an expand attribute, so the returned value is
     * then null.
     */
    private static CellExpandAttr cell(WorkSheet sheet, String place, int direction, String leftParent) {
        ColumnRow cr = ColumnRow.valueOf(place);
        DefaultTemplateCellElement cell = new DefaultTemplateCellElement(cr.column, cr.row);
        if (direction >= 0) {
            CellExpandAttr attr = new CellExpandAttr();
            attr.setDirection((byte) direction);
            attr.setLeftParentColumnRow(leftParent == null ? null : ColumnRow.valueOf(leftParent));
            cell.setCellExpandAttr(attr);
        }
        sheet.addCellElement(cell);
        return cell.getCellExpandAttr();
    }

    private static CellExpandAttr attr(WorkSheet sheet, String place) {
        ColumnRow cr = ColumnRow.valueOf(place);
        // This reads from the sheet rather than from cell()'s result, which is null for a cell
        // built with no attribute.
        return sheet.getTemplateCellElement(cr.column, cr.row).getCellExpandAttr();
    }

    // Default parents: the nearest cell to the left that expands down, the nearest above that
    // expands across; a parent named stays; every cell gets an expand attribute.
    @Test
    public void defaultParentsAndAnExpandAttributeOnEveryCell() {
        WorkSheet sheet = new WorkSheet();
        cell(sheet, "A1", 0, null);
        cell(sheet, "B1", 1, null);
        cell(sheet, "C1", -1, null);
        cell(sheet, "D1", 2, "B1");
        cell(sheet, "B2", -1, null);
        // C1 skips B1, which expands across, and takes A1 as its left parent. B2 takes B1 as its
        // up parent and gets no left parent, since A2 is empty.
        SheetUtils.calculateDefaultParent(sheet);
        assertNull(attr(sheet, "A1").getLeftParentColumnRow());
        assertEquals(ColumnRow.valueOf("A1"), attr(sheet, "C1").getLeftParentColumnRow());
        assertEquals(ColumnRow.valueOf("B1"), attr(sheet, "D1").getLeftParentColumnRow());
        assertEquals(ColumnRow.valueOf("B1"), attr(sheet, "B2").getUpParentColumnRow());
        assertNull(attr(sheet, "B2").getLeftParentColumnRow());
        assertNull(attr(sheet, "C1").getUpParentColumnRow());
    }
}
