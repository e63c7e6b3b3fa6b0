package com.fr.report.core.cal;

import com.fr.base.Formula;
import com.fr.base.ModuleContext;
import com.fr.cache.list.IntList;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.main.impl.WorkBook;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.report.ECReport;
import com.fr.report.stable.WorkSheetAttr;
import com.fr.report.worksheet.PageRWorkSheet;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.ActorFactory;
import com.fr.stable.ColumnRow;
import com.fr.stable.unit.UNIT;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Computed sheets folded into layers side by side, $$son_range_indexlist in their formulas and
 * the places boxes keep, through the page actor.
 */
public class ColumnRowBreakTest {

    /**
     * A named in-memory HSQLDB database. The setup and every report run reach the same data
     * through this URL.
     */
    static final String URL = "jdbc:hsqldb:mem:fold";

    @BeforeClass
    public static void createTable() throws Exception {
        // The engine module must be started before a workbook can execute.
        ModuleContext.startModule("com.fr.report.module.EngineModule");
        Class.forName("org.hsqldb.jdbcDriver");
        Connection con = DriverManager.getConnection(URL, "sa", "");
        Statement st = con.createStatement();
        st.execute("CREATE TABLE NUMS (N INT)");
        for (int i = 1; i <= 10; i++) {
            st.execute("INSERT INTO NUMS VALUES (" + i + ")");
        }
        st.close();
        // The NUMS table survives this close, because an in-memory database lasts until it is shut
        // down.
        con.close();
    }

    static DefaultTemplateCellElement cell(WorkSheet sheet, String place, Object value, int direction) {
        ColumnRow cr = ColumnRow.valueOf(place);
        DefaultTemplateCellElement cell = new DefaultTemplateCellElement(cr.column, cr.row);
        cell.setValue(value);
        // A direction of 2 or more adds no expand attribute. 0 expands down and 1 across.
        if (direction < 2) {
            CellExpandAttr expand = new CellExpandAttr();
            expand.setDirection((byte) direction);
            cell.setCellExpandAttr(expand);
        }
        sheet.addCellElement(cell);
        return cell;
    }

    static DSColumn n() {
        DSColumn ds = new DSColumn();
        ds.setDSName("ds1");
        ds.setColumnName("N");
        return ds;
    }

    static ECReport run(WorkSheet sheet, String sql) {
        WorkBook book = new WorkBook(sheet);
        book.putTableData("ds1", new DBTableData(new JDBCDatabaseConnection("org.hsqldb.jdbcDriver", URL, "sa", ""), sql));
        return (ECReport) book.execute(Collections.EMPTY_MAP, ActorFactory.getActor("page")).getReport(0);
    }

    static Object value(ECReport report, String place) {
        ColumnRow cr = ColumnRow.valueOf(place);
        Object value = report.getCellValue(cr.column, cr.row);
        // Formula cells are compared by their computed result.
        return value instanceof Formula ? ((Formula) value).getResult() : value;
    }

    /**
     * Row folding is bounded by maxCount (rows per layer) and column folding by count (number of
     * layers). The other limit is -1 in these tests.
     */
    static WorkSheetAttr attr(int direction, int maxCount, int count, boolean showBlank) {
        WorkSheetAttr attr = new WorkSheetAttr();
        attr.setDirection((byte) direction);
        attr.setStartIndex(1);
        attr.setEndIndex(1);
        attr.setOppoStartIndex(0);
        attr.setOppoEndIndex(1);
        attr.setMaxCount(maxCount);
        attr.setCount(count);
        attr.setIndexsToCopy("1");
        attr.setShowBlank(showBlank);
        return attr;
    }

    // Ten data rows in layers of 4: A:B, C:D, E:F; the title over each layer, blanks at the end of
    // the last one, the row after the data moved up under the layers.
    @Test
    public void foldsRowsIntoLayersSideBySide() {
        WorkSheet sheet = new WorkSheet();
        cell(sheet, "A1", "No", 2);
        cell(sheet, "B1", "Sq", 2);
        cell(sheet, "A2", n(), 0);
        cell(sheet, "B2", new Formula("=A2*A2"), 2);
        cell(sheet, "A3", "end", 2);
        sheet.setWorkSheetAttr(attr(0, 4, -1, true));

        ECReport r = run(sheet, "SELECT N FROM NUMS ORDER BY N");
        // The 10 values fall into 3 layers of 4, 4 and 2. That gives 1 title row + 4 data rows +
        // "end" = 6 rows, and 3 layers × 2 columns = 6 columns.
        assertEquals(6, r.getRowCount());
        assertEquals(6, r.getColumnCount());
        assertEquals("No", value(r, "C1"));
        assertEquals("Sq", value(r, "F1"));
        assertEquals(1, value(r, "A2"));
        assertEquals(4, value(r, "A5"));
        assertEquals(5, value(r, "C2"));
        // The second layer holds 5 to 8, so D5 = 8 × 8 = 64.
        assertEquals(64, value(r, "D5"));
        assertEquals(10, value(r, "E3"));
        // E5 past the last value still has a cell, because showBlank is true.
        assertNotNull(r.getCellElement(4, 4));
        assertNull(value(r, "F5"));
        assertEquals("end", value(r, "A6"));
        assertNull(((PageRWorkSheet) r).getRowMappingArray());
    }

    // The same across: ten columns cut into 3 layers (4 each) down the sheet, no blanks asked; a
    // single data column is left as computed.
    @Test
    public void foldsColumnsByLayerCount() {
        WorkSheet sheet = new WorkSheet();
        cell(sheet, "A1", "No", 2);
        cell(sheet, "A2", "Sq", 2);
        cell(sheet, "B1", n(), 1);
        cell(sheet, "B2", new Formula("=B1*B1"), 2);
        cell(sheet, "C1", "end", 2);
        // Three layers of 4, 4 and 2 (ceil(10/3) = 4), each two rows high, make 6 rows.
        sheet.setWorkSheetAttr(attr(1, -1, 3, false));

        ECReport r = run(sheet, "SELECT N FROM NUMS ORDER BY N");
        assertEquals(6, r.getRowCount());
        assertEquals("No", value(r, "A3"));
        assertEquals("Sq", value(r, "A6"));
        assertEquals(4, value(r, "E1"));
        // Layer two starts at 5 in column B, so its Sq row gives 5 × 5 = 25.
        assertEquals(25, value(r, "B4"));
        assertEquals(10, value(r, "C5"));
        // With showBlank false, D5 after the last value has no cell.
        assertNull(r.getCellElement(3, 4));
        assertEquals("end", value(r, "F1"));

        // A single value is not folded: the sheet keeps columns A, B and "end" in C.
        ECReport one = run(sheet, "SELECT N FROM NUMS WHERE N < 2");
        assertEquals(3, one.getColumnCount());
        assertEquals("end", value(one, "C1"));
    }

    // A hidden column (B) in the band and a hidden row (A3) in the area are left out before the
    // ten rows are cut into 2 layers of 5: the layers lie side by side, D (right of the band) moves
    // past them with its own value on each of the 5 rows, and so does the row under the area.
    @Test
    public void foldsWithoutHiddenRowsAndColumns() {
        WorkSheet sheet = new WorkSheet();
        cell(sheet, "A1", "No", 2);
        cell(sheet, "A2", n(), 0);
        cell(sheet, "B2", new Formula("=A2*A2"), 2);
        cell(sheet, "C2", new Formula("=A2*10"), 2);
        cell(sheet, "D2", new Formula("=A2*100"), 2);
        cell(sheet, "A3", "gap", 2);
        cell(sheet, "A4", "end", 2);
        // Zero width hides column B, and zero height hides row 3 (A3).
        sheet.setColumnWidth(1, UNIT.ZERO);
        sheet.setRowHeight(2, UNIT.ZERO);
        WorkSheetAttr attr = attr(0, 5, -1, false);
        attr.setEndIndex(2);
        attr.setOppoEndIndex(2);
        sheet.setWorkSheetAttr(attr);

        ECReport r = run(sheet, "SELECT N FROM NUMS ORDER BY N");
        assertEquals(6, value(r, "C2"));
        assertEquals(100, value(r, "D6"));
        assertEquals(500, value(r, "E6"));
        assertEquals("end", value(r, "A7"));
    }

    // The old folding gives the later piece of a cell over two layers the rest of its span.
    @Test
    public void oldFoldingSplitsSpansOverLayers() {
        PageRWorkSheet sheet = new PageRWorkSheet();
        sheet.setCellValue(0, 2, "m");
        // The merge makes one cell over rows 2..6 of column 0. Layers of 4 hold rows 0–3, 4–7 and
        // 8–9, so the cell splits into 2 rows and 3 rows.
        sheet.merge(2, 6, 0, 0);
        sheet.setCellValue(0, 9, "z");
        WorkSheetAttr attr = new WorkSheetAttr();
        attr.setDirection((byte) 0);
        attr.setMaxCount(4);
        SE.Box2DCase boxes = new SE.Box2DCase(new ArrayList<BoxCE>(), new int[10], new int[1]);
        PageRWorkSheet folded = new ColumnRowBreak().generateNewSheet_old(sheet, attr, boxes, SE.Helper.ROW);
        assertEquals(2, folded.getCellElement(0, 2).getRowSpan());
        assertEquals(3, folded.getCellElement(1, 0).getRowSpan());
        // Row 9 is the second row of the third layer.
        assertEquals("z", folded.getCellValue(2, 1));
    }

    // A1 expands down over the boxes of B2 (its left son, three rows below it): -1, then their
    // rows; a cell that does not expand gets an empty list.
    @Test
    public void givesTheRowsOfTheFamilyOfTheCurrentBox() throws Exception {
        WorkSheet sheet = new WorkSheet();
        // A1 expands down. B2, whose left parent is A1, makes three boxes for N = 1..3.
        cell(sheet, "A1", new Formula("=$$son_range_indexlist"), 0);
        CellExpandAttr under = cell(sheet, "B2", n(), 0).getCellExpandAttr();
        under.setLeftParentColumnRow(ColumnRow.valueOf("A1"));
        cell(sheet, "C1", new Formula("=$$son_range_indexlist"), 2);

        ECReport r = run(sheet, "SELECT N FROM NUMS WHERE N <= 3 ORDER BY N");
        IntList rows = (IntList) value(r, "A1");
        assertEquals(4, rows.size());
        assertEquals(-1, rows.get(0));
        assertEquals(1, rows.get(1));
        // The list is -1 followed by the rows 1, 2 and 3 of B2's boxes.
        assertEquals(3, rows.get(3));
        // C1 has no expand attribute, so its list is empty.
        assertTrue(((List) value(r, "C1")).isEmpty());
    }

    @Test
    public void bcKeepsRowColumnAndSpans() {
        // Each setter changes only its own field, and a later call replaces the earlier value.
        BC bc = new BC(null);
        bc.setRow(5);
        bc.setColumn(3);
        bc.setRowSpan(3);
        bc.setColumnSpan(2);
        bc.setRow(7);
        bc.setColumnSpan(4);
        assertEquals(7, bc.getRow());
        assertEquals(3, bc.getColumn());
        assertEquals(3, bc.getRowSpan());
        assertEquals(4, bc.getColumnSpan());
    }
}
