/*
 * Builds small template sheets in memory, runs them through the "write" actor and then edits the
 * resulting WriteECReport the way a write view would. The first test appends a two-row block,
 * deletes its copies, restores them, and tries operations that must throw. It checks values,
 * spans, the row mapping and the places a widget's formula refers to along the way. The second
 * test covers formula dependents, range resolution, running an action per cell and importing
 * stashed edits. The static helpers at the top name cells in A1 style and read or write them on
 * either the template or the report.
 */
package com.fr.write.core;

import com.fr.base.Formula;
import com.fr.data.impl.FormulaDictionary;
import com.fr.form.ui.ComboBox;
import com.fr.form.ui.DictionaryContainer;
import com.fr.general.FArray;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.main.impl.WorkBook;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.WriteCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.CellInsertPolicyAttr;
import com.fr.report.report.WriteECReport;
import com.fr.report.worksheet.WorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.ActorFactory;
import com.fr.stable.ColumnRow;
import com.fr.stable.Constants;
import com.fr.stable.script.ColumnRowLiteral;
import com.fr.stable.script.ColumnRowRange;
import com.fr.write.DBWritable;
import com.fr.write.WriteException;
import com.fr.write.main.WriteRWorkBook;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The row operations of a write sheet computed with the write actor.
 */
public class WriteRWorkSheetTest {

    /**
     * Places a cell by its A1-style name, parsed with ColumnRow.valueOf into zero-based column and
     * row. With down set, it gets expand direction 0, which these tests use for cells that grow
     * downward. With a policy set, it also gets the default insert value "d", which is what a
     * DEFAULT-policy cell shows in an appended copy.
     */
    static DefaultTemplateCellElement cell(WorkSheet sheet, String place, Object value, boolean down, String policy) {
        ColumnRow cr = ColumnRow.valueOf(place);
        DefaultTemplateCellElement cell = new DefaultTemplateCellElement(cr.column, cr.row);
        cell.setValue(value);
        if (down) {
            CellExpandAttr expand = new CellExpandAttr();
            expand.setDirection((byte) 0);
            cell.setCellExpandAttr(expand);
        }
        if (policy != null) {
            CellInsertPolicyAttr attr = new CellInsertPolicyAttr();
            attr.setInsertPolicy(policy);
            attr.setDefaultInsertValue("d");
            cell.setCellInsertPolicyAttr(attr);
        }
        sheet.addCellElement(cell);
        return cell;
    }

    static WriteECReport write(WorkSheet sheet) {
        // Runs the workbook with no parameters and returns its first report, the only sheet these
        // tests build.
        return ((WriteRWorkBook) new WorkBook(sheet).execute(Collections.EMPTY_MAP, ActorFactory.getActor("write"))).getWriteReport(0);
    }

    static Object value(WriteECReport report, String place) {
        ColumnRow cr = ColumnRow.valueOf(place);
        return report.getCellValue(cr.column, cr.row);
    }

    static Object dependence(WriteECReport report, String place, String name) {
        ColumnRow cr = ColumnRow.valueOf(place);
        // Works only for a cell whose widget is a DictionaryContainer; the map is keyed by the
        // place names written in the formula, and each value is where that place is now.
        return ((DictionaryContainer) report.getWriteCellElement(cr.column, cr.row).getWidget()).getDependenceMap().get(name);
    }

    /**
     * Passes only if the call throws WriteException: fail(place) is reached when nothing is
     * thrown, and any other exception still fails the test. With append set, it tries to add one
     * copy of the block at place; otherwise it tries to restore a deletion.
     */
    static void fails(DBWritable sheet, String place, boolean append) {
        try {
            if (append) {
                sheet.simpleAppendData(ColumnRow.valueOf(place), false, 1, true, false);
            } else {
                sheet.unDeleteData(ColumnRow.valueOf(place));
            }
            fail(place);
        } catch (WriteException expected) {
        }
    }

    // A block of two rows (B2:B3 and the cells under it) appended twice, the first copy deleted
    // and put back; the cell below follows, with the cell its widget refers to.
    @Test
    public void appendsAndDeletesATwoRowBlock() throws Exception {
        WorkSheet sheet = new WorkSheet();
        cell(sheet, "A1", "Title", false, null);
        cell(sheet, "A2", "side", false, CellInsertPolicyAttr.INSERT_POLICY_COPY);
        cell(sheet, "B2", "k", true, CellInsertPolicyAttr.INSERT_POLICY_COPY);
        // Merges B2 and B3, so the block appended from B2 is two rows tall; the rowSpan of 2
        // checked in the second copy comes from this merge.
        sheet.merge(1, 2, 1, 1);
        cell(sheet, "C2", "x", false, CellInsertPolicyAttr.INSERT_POLICY_COPY);
        cell(sheet, "C3", "y", false, CellInsertPolicyAttr.INSERT_POLICY_DEFAULT);
        cell(sheet, "D2", "z", false, null);
        ComboBox box = new ComboBox();
        FormulaDictionary dictionary = new FormulaDictionary();
        // The formula names A5, below the block, and C2, inside it; after rows are added, A5 moves
        // and C2 stays.
        dictionary.setProduceFormula("=A5&C2");
        box.setDictionary(dictionary);
        cell(sheet, "A5", "end", false, null).setWidget(box);

        WriteECReport r = write(sheet);
        assertEquals("A5", dependence(r, "A5", "A5"));
        // Two copies of the two-row block go in under it: 2 × 2 = 4 new rows starting at
        // zero-based row 3, covering columns B to D (x 1, width 3). That is the Rectangle(1, 3, 3,
        // 4) checked next, and it takes the sheet from 5 to 9 rows.
        Rectangle added = r.simpleAppendData(ColumnRow.valueOf("B2"), false, 2, true, false).getRect();
        assertEquals(new Rectangle(1, 3, 3, 4), added);
        assertEquals(9, r.getRowCount());
        // The copies sit at rows 4–5 and 6–7, so B6 heads the second copy.
        assertEquals("k", value(r, "B6"));
        assertEquals(2, r.getCellElement(1, 5).getRowSpan());
        assertEquals("x", value(r, "C4"));
        // C7 is the second copy of C3, which has the DEFAULT policy, so it holds "d". D4 has no
        // policy and stays empty. A4 stays empty as well even though A2 has a COPY policy, because
        // column A is outside the block's rectangle.
        assertEquals("d", value(r, "C7"));
        assertNull(value(r, "D4"));
        assertNull(value(r, "A4"));
        assertEquals("end", value(r, "A9"));
        assertEquals("A9", dependence(r, "A9", "A5"));
        assertEquals("C2", dependence(r, "A9", "C2"));
        // Each report row gives the template row it came from: row 0, the original block (1, 2),
        // two copies of it, then template rows 3 and 4.
        assertArrayEquals(new int[]{0, 1, 2, 1, 2, 1, 2, 3, 4}, r.getRowMappingArray());

        // Deleting the first copy removes two rows, so "end" rises from A9 to A7 and its
        // dependence follows.
        assertEquals(new Rectangle(1, 3, 3, 2), r.deleteData(ColumnRow.valueOf("B4")));
        assertEquals("end", value(r, "A7"));
        assertEquals("A7", dependence(r, "A7", "A5"));
        assertEquals("d", value(r, "C5"));
        // Deletes the second copy too: 9 − 2 − 2 = 5 rows.
        r.simpleDeleteData(ColumnRow.valueOf("B4"));
        assertEquals(5, r.getRowCount());
        // Each call restores one deletion, so two calls bring back both copies, with the same
        // values, dependence and mapping as just after the append.
        r.unDeleteData(null);
        r.unDeleteData(null);
        assertEquals("x", value(r, "C4"));
        assertEquals("d", value(r, "C7"));
        assertEquals("A9", dependence(r, "A9", "A5"));
        assertArrayEquals(new int[]{0, 1, 2, 1, 2, 1, 2, 3, 4}, r.getRowMappingArray());

        // A1 is not in an expanding block, and F1 is past every cell, so appending at either
        // throws. After both deletions are back, another restore throws too.
        fails(r, "A1", true);
        fails(r, "F1", true);
        fails(r, "B2", false);
    }

    // Cells computed from a changed cell, the lines run, the values of a range, the stash filled in.
    @Test
    public void followsRunsResolvesAndImportsStash() throws Exception {
        WorkSheet sheet = new WorkSheet();
        cell(sheet, "A1", Integer.valueOf(1), false, null);
        cell(sheet, "B1", new Formula("=A1*2"), false, null);
        cell(sheet, "C1", new Formula("=B1+1"), false, null);
        cell(sheet, "D1", "z", false, null);
        cell(sheet, "E1", "e", true, CellInsertPolicyAttr.INSERT_POLICY_COPY);
        WriteECReport r = write(sheet);

        // Lists the cells computed from A1, in order of the chain: B1 uses A1, and C1 uses B1. C1
        // has no dependents.
        assertEquals(Arrays.asList(ColumnRow.valueOf("B1"), ColumnRow.valueOf("C1")), r.getExtendedColumnRowList(null, ColumnRow.valueOf("A1")));
        assertTrue(r.getExtendedColumnRowList(null, ColumnRow.valueOf("C1")).isEmpty());

        ColumnRowRange a1b1 = new ColumnRowRange(new ColumnRowLiteral(ColumnRow.valueOf("A1")), new ColumnRowLiteral(ColumnRow.valueOf("B1")));
        // With A1 = 1, B1 = 1 × 2 = 2, so the range A1:B1 gives [1, 2]. A single-cell range gives
        // the bare value instead: C1 = 2 + 1 = 3.
        FArray values = (FArray) r.resolveColumnRowRange(a1b1, ColumnRow.valueOf("C1"));
        assertEquals(1, values.elementAt(0));
        assertEquals(2, values.elementAt(1));
        assertEquals(3, r.resolveColumnRowRange(ColumnRowRange.columnRow2Range(ColumnRow.valueOf("C1")), null));

        final List<Object> seen = new ArrayList<Object>();
        Calculator c = Calculator.createCalculator();
        // Runs the action once per given cell, with the calculator's ColumnRow attribute set to
        // that cell, and returns the number of runs. Each run here sees page number 1 and page 0.
        // The attribute is cleared again afterwards.
        int runs = r.setCurrentColumnRow(new ColumnRow[]{ColumnRow.valueOf("A1"), ColumnRow.valueOf("B1")}, null, c, new DBWritable.Action() {
            public void run(int pageNumber, Calculator calculator, int page) {
                seen.add(calculator.getAttribute(ColumnRow.class) + "@" + pageNumber + "/" + page);
            }

            public boolean isDynamic() {
                return true;
            }
        }, 0);
        assertEquals(2, runs);
        assertEquals(Arrays.asList("A1@1/0", "B1@1/0"), seen);
        assertNull(c.getAttribute(ColumnRow.class));

        // Stashed edits land in the cell values, while getOriValue keeps the computed value: D1
        // shows "new" but its original is still "z". The sheet, one row before, ends with two. E2
        // holds the typed text, and its original "e" comes from the template cell E1.
        r.importStashData(new JSONObject("{\"D1\":\"new\",\"E2\":\"typed\"}"), new JSONArray("[\"E1\",\"E1\"]"), null,
                new JSONArray("[\"E3\"]"), null);
        assertEquals(2, r.getRowCount());
        assertEquals("new", value(r, "D1"));
        assertEquals("z", r.getWriteCellElement(3, 0).getOriValue());
        assertEquals("typed", value(r, "E2"));
        assertEquals("e", r.getWriteCellElement(4, 1).getOriValue());
        assertSame(Constants.INIT_NULL, r.getWriteCellElement(4, 0).getOriValue());
        assertTrue(r.getWriteCellElement(4, 0) instanceof WriteCellElement);
    }
}
