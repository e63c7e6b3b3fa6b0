/*
 * Edits a worksheet's grid and checks that cells, merged and spanning cells, row heights, formula
 * references and other stored cell positions follow inserted and removed rows and columns. Row and
 * column privilege controls are checked per index and across a clone. The remaining tests cover
 * removal inside a span, adding a cell over a spanned place, and the repeated header rows of the
 * page attributes.
 */
package com.fr.report.worksheet;

import com.fr.base.Formula;
import com.fr.base.ModuleContext;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.CellInsertPolicyAttr;
import com.fr.report.elementcase.AbstractElementCase;
import com.fr.stable.ColumnRow;
import com.fr.stable.unit.FU;

import java.util.Iterator;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class WorkSheetTest {

    @BeforeClass
    public static void startEngine() {
        ModuleContext.startModule("com.fr.report.module.EngineModule");
    }

    private static TemplateCellElement cell(WorkSheet sheet, int c, int r, Object value) {
        TemplateCellElement cell = new DefaultTemplateCellElement(c, r);
        cell.setValue(value);
        sheet.addCellElement(cell);
        return cell;
    }

    // Cells, a 3x3 merge, inserted and removed rows and columns moving references, roles per index
    // (a clone's its own).
    @Test
    public void editsTheGridAndMovesReferences() throws Exception {
        WorkSheet sheet = new WorkSheet();
        cell(sheet, 0, 0, Integer.valueOf(1));
        cell(sheet, 1, 1, Integer.valueOf(2));
        // D1 holds a formula over A1 and B2, an expand parent of A1 and a default insert formula
        // over B2: three places that row and column edits must rewrite.
        TemplateCellElement sum = cell(sheet, 3, 0, new Formula("=A1+B2"));
        CellExpandAttr expand = new CellExpandAttr();
        expand.setDirection((byte) 0);
        expand.setLeftParentColumnRow(ColumnRow.valueOf("A1"));
        sum.setCellExpandAttr(expand);
        CellInsertPolicyAttr policy = new CellInsertPolicyAttr();
        policy.setInsertPolicy(CellInsertPolicyAttr.INSERT_POLICY_DEFAULT);
        policy.setDefaultInsertValue(new Formula("=B2*2"));
        sum.setCellInsertPolicyAttr(policy);

        cell(sheet, 1, 3, "x");
        // The 3x3 block takes in the "x" at column 1, row 3. The merged cell keeps that value and
        // is the same object at (2,4) and at (0,2).
        sheet.merge(2, 4, 0, 2);
        CellElement merged = sheet.getCellElement(2, 4);
        assertSame(merged, sheet.getCellElement(0, 2));
        assertEquals(3, merged.getColumnSpan());
        assertEquals(3, merged.getRowSpan());
        assertEquals("x", merged.getValue());

        sheet.setRowHeight(0, FU.getInstance(1000));
        // Inserting at row 0 pushes everything down one row: D1 becomes D2, A1 and B2 become A2
        // and B3 wherever they are stored, and row 0's height of 1000 moves to row 1.
        sheet.insertRow(0);
        assertSame(sum, sheet.getTemplateCellElement(3, 1));
        assertEquals("=A2+B3", ((Formula) sum.getValue()).getContent());
        assertEquals(ColumnRow.valueOf("A2"), expand.getLeftParentColumnRow());
        assertEquals("=B3*2", ((Formula) policy.getDefaultInsertValue()).getContent());
        assertEquals(1000, sheet.getRowHeight(1).toFU());
        assertSame(merged, sheet.getCellElement(0, 3));

        // Column 1 lies inside the merge's columns 0 to 2, so the merge widens to 4 columns, and
        // B3 becomes C3 while A2 stays.
        sheet.insertColumn(1);
        assertEquals("=A2+C3", ((Formula) sum.getValue()).getContent());
        assertEquals(4, merged.getColumnSpan());
        // Removing the same column and row undoes both edits, giving back the first references and
        // a 3-wide merge at (0,2).
        sheet.removeColumn(1);
        sheet.removeRow(0);
        assertEquals("=A1+B2", ((Formula) sum.getValue()).getContent());
        assertEquals(ColumnRow.valueOf("A1"), expand.getLeftParentColumnRow());
        assertSame(merged, sheet.getCellElement(0, 2));
        assertEquals(3, merged.getColumnSpan());

        sheet.getBlock().addRowPrivilegeControl(2, "guest");
        sheet.getBlock().addColumnPrivilegeControl(1, "staff");
        // Row 2 is hidden for guest and column 1 for staff; a row without a control, or a role not
        // named, is not hidden.
        assertTrue(sheet.getBlock().getRowPrivilegeControl(2).checkInvisible(new String[]{"guest"}));
        assertFalse(sheet.getBlock().getRowPrivilegeControl(1).checkInvisible(new String[]{"guest"}));
        assertFalse(sheet.getBlock().getColumnPrivilegeControl(1).checkInvisible(new String[]{"guest"}));
        sheet.getBlock().removeRowPrivilegeControl(2, "guest");
        assertFalse(sheet.getBlock().getRowPrivilegeControl(2).checkInvisible(new String[]{"guest"}));
        // The clone takes the controls as they are at that moment. Adding to the copy leaves the
        // sheet's row 2 visible, and removing from the sheet leaves the copy's column 1 hidden for
        // staff.
        AbstractElementCase copy = (AbstractElementCase) sheet.getBlock().clone();
        copy.addRowPrivilegeControl(2, "guest");
        sheet.getBlock().removeColumnPrivilegeControl(1, "staff");
        assertFalse(sheet.getBlock().getRowPrivilegeControl(2).checkInvisible(new String[]{"guest"}));
        assertTrue(copy.getColumnPrivilegeControl(1).checkInvisible(new String[]{"staff"}));
    }

    @Test
    public void removingARowDropsItsCellsAndShrinksSpansOverIt() {
        WorkSheet sheet = new WorkSheet();
        cell(sheet, 0, 1, "gone");
        TemplateCellElement tall = cell(sheet, 1, 0, "tall");
        tall.setRowSpan(3);
        sheet.recalculateCellCase();
        TemplateCellElement below = cell(sheet, 0, 3, new Formula("=SUM(A1:A2)+$A$3+A2"));
        sheet.removeRow(1);
        // Row 1's own cell is dropped, the span of 3 over rows 0 to 2 shrinks to 2, and the
        // formula cell from row 3 moves up to row 2.
        assertNull(sheet.getCellElement(0, 1));
        assertEquals(2, tall.getRowSpan());
        assertSame(below, sheet.getCellElement(0, 2));
        // A reference to the removed row stays, but a range's end moves back; those below it move up, $ marks kept.
        assertEquals("=SUM(A1:A1)+$A$2+A2", ((Formula) below.getValue()).getContent());
        assertEquals(3, sheet.getRowCount());
    }

    @Test
    public void addingWithoutOverrideKeepsTheCellThatSpansThePlace() {
        WorkSheet sheet = new WorkSheet();
        TemplateCellElement wide = cell(sheet, 0, 0, "wide");
        wide.setColumnSpan(2);
        sheet.recalculateCellCase();
        TemplateCellElement other = new DefaultTemplateCellElement(1, 0);
        // Without override the place stays with the cell spanning it. With override the new cell
        // takes the place and the spanning cell leaves (0,0).
        sheet.addCellElement(other, false);
        assertSame(wide, sheet.getCellElement(1, 0));
        sheet.addCellElement(other, true);
        assertSame(other, sheet.getCellElement(1, 0));
        assertNull(sheet.getCellElement(0, 0));
        // Text in quotes is no reference.
        cell(sheet, 0, 2, new Formula("=\"A1\"&A1"));
        sheet.insertRow(0);
        // The cell written at (0,2) is at (0,3) after the insert, and only the unquoted A1 has
        // moved.
        assertEquals("=\"A1\"&A2", ((Formula) sheet.getCellValue(0, 3)).getContent());
        Iterator it = sheet.getRow(1);
        assertSame(other, it.next());
        assertFalse(it.hasNext());
    }

    @Test
    public void insertingARowMovesTheRepeatedRowsOfThePageAttributes() {
        WorkSheet sheet = new WorkSheet();
        // Header rows run from 1 to 2. An insert at row 2 falls inside them, so the end moves to 3
        // while the start stays. The footer range, never set, stays at -1.
        sheet.getReportPageAttr().setRepeatHeaderRowFrom(1);
        sheet.getReportPageAttr().setRepeatHeaderRowTo(2);
        sheet.insertRow(2);
        assertEquals(1, sheet.getReportPageAttr().getRepeatHeaderRowFrom());
        assertEquals(3, sheet.getReportPageAttr().getRepeatHeaderRowTo());
        assertEquals(-1, sheet.getReportPageAttr().getRepeatFooterRowFrom());
    }
}
