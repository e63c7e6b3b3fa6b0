package com.fr.report.core;

import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.ColumnRow;

import java.util.Iterator;

/**
 * Helpers of template sheets.
 */
public class SheetUtils {

    private SheetUtils() {
    }

    /**
     * Gives every cell of the sheet an expand attribute and, where it names none, its default
     * parents: the left parent is the nearest cell to its left in its row that expands down, the
     * up parent the nearest cell above it in its column that expands across.
     */
    public static void calculateDefaultParent(WorkSheet sheet) {
        for (Iterator it = sheet.cellIterator(); it.hasNext(); ) {
            TemplateCellElement cell = (TemplateCellElement) it.next();
            CellExpandAttr attr = cell.getCellExpandAttr();
            // A cell with no expand attribute gets a new one, so the parents found below have a
            // place to be kept.
            if (attr == null) {
                cell.setCellExpandAttr(attr = new CellExpandAttr());
            }
            // A parent the attribute already names is kept; only a null one is filled, so calling
            // this again leaves set parents as they are.
            if (attr.getLeftParentColumnRow() == null) {
                attr.setLeftParentColumnRow(nearest(sheet, cell, true));
            }
            if (attr.getUpParentColumnRow() == null) {
                attr.setUpParentColumnRow(nearest(sheet, cell, false));
            }
        }
    }

    // The place of the nearest cell to the left (above) that expands down (across); null if none.
    private static ColumnRow nearest(WorkSheet sheet, TemplateCellElement cell, boolean left) {
        // Walks from the unit just before the cell down to 0, so the first match is the nearest; a
        // cell in column (row) 0 gets none.
        for (int i = (left ? cell.getColumn() : cell.getRow()) - 1; i >= 0; i--) {
            TemplateCellElement other = left ? sheet.getTemplateCellElement(i, cell.getRow())
                    : sheet.getTemplateCellElement(cell.getColumn(), i);
            // Direction 0 marks a left parent and 1 an up parent; a cell without an expand
            // attribute never qualifies, and a cell is never its own parent.
            if (other != null && other != cell && other.getCellExpandAttr() != null
                    && other.getCellExpandAttr().getDirection() == (left ? 0 : 1)) {
                return ColumnRow.valueOf(other.getColumn(), other.getRow());
            }
        }
        return null;
    }
}
