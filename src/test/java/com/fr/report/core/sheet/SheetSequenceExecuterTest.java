/*
 * Computes small workbooks through the page actor against an in-memory HSQLDB database that the
 * class setup fills with PEOPLE (three people in two departments) and DEPTS (a title per
 * department code). Each test builds cells with the cell and column helpers and binds ds1 or
 * another data set. It then calls run, which checks for a PageRWorkBook and hands back its first
 * report, and reads results through value, which unwraps formula results. The tests cover downward
 * and cross expansion, groups and parents, empty or failing sources, repeated rows and floats in
 * the HTML pages, column conditions, dictionary presents and shared data set caching. The last
 * test restores the PEOPLE rows it changes.
 */
package com.fr.report.core.sheet;

import com.fr.base.Formula;
import com.fr.base.LocalEnv;
import com.fr.base.Margin;
import com.fr.base.ModuleContext;
import com.fr.base.PaperSize;
import com.fr.base.present.DictPresent;
import com.fr.data.condition.CommonCondition;
import com.fr.data.condition.ListCondition;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.data.impl.TableDataDictionary;
import com.fr.general.EnvProvider;
import com.fr.general.GeneralContext;
import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.PageRWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetProvider;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.report.ECReport;
import com.fr.report.stable.PaperSetting;
import com.fr.report.stable.ReportPageAttr;
import com.fr.report.worksheet.PageRWorkSheet;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.ActorFactory;
import com.fr.stable.ColumnRow;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLTools;
import com.fr.web.TestRequest;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.WidgetSessionIDInfor;
import com.fr.web.output.html.HTMLOutlet;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Workbooks computed with the page actor: data columns expanded over an HSQLDB table.
 */
public class SheetSequenceExecuterTest {

    /**
     * A separate in-memory database from the layer tests, so the two sets of tables never meet.
     */
    static final String URL = "jdbc:hsqldb:mem:sheet";

    @BeforeClass
    public static void createTable() throws Exception {
        ModuleContext.startModule("com.fr.report.module.EngineModule");
        Class.forName("org.hsqldb.jdbcDriver");
        Connection con = DriverManager.getConnection(URL, "sa", "");
        Statement st = con.createStatement();
        st.execute("CREATE TABLE PEOPLE (NAME VARCHAR(20), DEPT VARCHAR(10), AGE INT)");
        // Ages sum to 30 + 41 + 25 = 96; sorted by name the order is Ann (sales), Bob (it), Cleo
        // (sales).
        st.execute("INSERT INTO PEOPLE VALUES ('Ann', 'sales', 30)");
        st.execute("INSERT INTO PEOPLE VALUES ('Bob', 'it', 41)");
        st.execute("INSERT INTO PEOPLE VALUES ('Cleo', 'sales', 25)");
        st.execute("CREATE TABLE DEPTS (CODE VARCHAR(10), TITLE VARCHAR(20))");
        st.execute("INSERT INTO DEPTS VALUES ('sales', 'Sales dept')");
        st.execute("INSERT INTO DEPTS VALUES ('it', 'IT dept')");
        st.close();
        con.close();
    }

    /**
     * Builds a DBTableData on URL for any SQL; it serves DEPTS as well as PEOPLE.
     */
    static DBTableData people(String sql) {
        return new DBTableData(new JDBCDatabaseConnection("org.hsqldb.jdbcDriver", URL, "sa", ""), sql);
    }

    /**
     * A direction of 0 or 1 gives the cell an expand attribute with that direction, 0 down and 1
     * across in these tests; 2 or above leaves the cell without one. The cell is returned so tests
     * can set a parent or a present on it.
     */
    static DefaultTemplateCellElement cell(WorkSheet sheet, String place, Object value, int direction) {
        ColumnRow cr = ColumnRow.valueOf(place);
        DefaultTemplateCellElement cell = new DefaultTemplateCellElement(cr.column, cr.row);
        cell.setValue(value);
        if (direction < 2) {
            CellExpandAttr expand = new CellExpandAttr();
            expand.setDirection((byte) direction);
            cell.setCellExpandAttr(expand);
        }
        sheet.addCellElement(cell);
        return cell;
    }

    static DSColumn column(String column) {
        DSColumn ds = new DSColumn();
        ds.setDSName("ds1");
        ds.setColumnName(column);
        return ds;
    }

    /**
     * Fails unless the page actor yields a PageRWorkBook, then returns its first report.
     */
    static ECReport run(WorkBook book, Map parameters) {
        ResultWorkBook result = book.execute(parameters, ActorFactory.getActor("page"));
        assertTrue(result instanceof PageRWorkBook);
        return (ECReport) result.getReport(0);
    }

    /**
     * A computed formula cell can keep the Formula as its value, so its result is returned instead
     * and assertions compare plain values.
     */
    static Object value(ECReport report, String place) {
        ColumnRow cr = ColumnRow.valueOf(place);
        Object value = report.getCellValue(cr.column, cr.row);
        return value instanceof Formula ? ((Formula) value).getResult() : value;
    }

    // A title row, a data column expanding down and a formula beside it; ${dept} filters.
    @Test
    public void expandsADataColumnDownWithItsFormula() {
        WorkSheet sheet = new WorkSheet();
        cell(sheet, "A1", "Name", 2);
        cell(sheet, "B1", "Length", 2);
        cell(sheet, "A2", column("NAME"), 0);
        cell(sheet, "B2", new Formula("=LEN(A2)"), 2);
        WorkBook book = new WorkBook(sheet);
        // With no dept parameter the query still returns all three names; with dept = sales it
        // keeps Ann and Cleo.
        book.putTableData("ds1", people("SELECT NAME FROM PEOPLE WHERE DEPT LIKE '${dept}%' ORDER BY NAME"));

        ECReport all = run(book, Collections.EMPTY_MAP);
        assertTrue(all instanceof PageRWorkSheet);
        assertEquals(4, all.getRowCount());
        assertEquals("Name", value(all, "A1"));
        assertEquals("Ann", value(all, "A2"));
        assertEquals("Bob", value(all, "A3"));
        assertEquals("Cleo", value(all, "A4"));
        // LEN of Ann is 3 and of Cleo is 4.
        assertEquals(3, value(all, "B2"));
        assertEquals(4, value(all, "B4"));
        // Result row 0 comes from template row 0, and rows 1 to 3 come from the expanded template
        // row 1.
        assertArrayEquals(new int[]{0, 1, 1, 1}, ((PageRWorkSheet) all).getRowMappingArray());

        Map<String, Object> p = new HashMap<String, Object>();
        p.put("dept", "sales");
        ECReport sales = run(book, p);
        // Only Ann and Cleo sit under the title, so Cleo moves up to A3.
        assertEquals(3, sales.getRowCount());
        assertEquals("Cleo", value(sales, "A3"));
        assertEquals(4, value(sales, "B3"));
    }

    // Groups: the names under each department, an age beside each name, a count per department
    // (its left parent named) and a sum over all ages.
    @Test
    public void groupsFilterTheirSonsAndSpanThem() {
        WorkSheet sheet = new WorkSheet();
        // DEPT and NAME both expand down, and each name is listed under its department.
        cell(sheet, "A2", column("DEPT"), 0);
        cell(sheet, "B2", column("NAME"), 0);
        cell(sheet, "C2", column("AGE"), 2);
        // Direction 2 left the count without an expand attribute; the one set next names only A2
        // as left parent, so COUNT(C2) is taken per department.
        DefaultTemplateCellElement count = cell(sheet, "D2", new Formula("=COUNT(C2)"), 2);
        CellExpandAttr parent = new CellExpandAttr();
        parent.setLeftParentColumnRow(ColumnRow.valueOf("A2"));
        count.setCellExpandAttr(parent);
        cell(sheet, "A3", new Formula("=SUM(C2)"), 2);
        WorkBook book = new WorkBook(sheet);
        // Sorted by name, sales appears first (Ann), so its group comes first and holds Ann and
        // Cleo.
        book.putTableData("ds1", people("SELECT * FROM PEOPLE ORDER BY NAME"));

        ECReport r = run(book, Collections.EMPTY_MAP);
        assertEquals("sales", value(r, "A2"));
        // The department cell spans the two rows of its names.
        assertEquals(2, r.getCellElement(0, 1).getRowSpan());
        assertEquals("Ann", value(r, "B2"));
        assertEquals("Cleo", value(r, "B3"));
        assertEquals(25, value(r, "C3"));
        assertEquals(2, value(r, "D2"));
        assertEquals("it", value(r, "A4"));
        assertEquals(41, value(r, "C4"));
        assertEquals(1, value(r, "D4"));
        // The template's third row lands at result row 5, after the three name rows, with 30 + 25
        // + 41 = 96.
        assertEquals(96, value(r, "A5"));
    }

    // A cross table: names down, departments across, each age where its name and department meet.
    @Test
    public void expandsAcrossUnderTheCellsAbove() {
        WorkSheet sheet = new WorkSheet();
        cell(sheet, "A2", column("NAME"), 0);
        // DEPT expands across in row 1 and NAME down in column A; B2 takes the age where the two
        // meet.
        cell(sheet, "B1", column("DEPT"), 1);
        cell(sheet, "B2", column("AGE"), 2);
        WorkBook book = new WorkBook(sheet);
        book.putTableData("ds1", people("SELECT * FROM PEOPLE ORDER BY NAME"));

        ECReport r = run(book, Collections.EMPTY_MAP);
        // Departments run across in order of first appearance: sales, then it.
        assertEquals("sales", value(r, "B1"));
        assertEquals("it", value(r, "C1"));
        assertEquals(30, value(r, "B2"));
        // Ann is in sales, so her it column is empty.
        assertNull(value(r, "C2"));
        assertEquals(41, value(r, "C3"));
        assertEquals(25, value(r, "B4"));
        // Result columns B and C both come from template column B.
        assertArrayEquals(new int[]{0, 1, 1}, ((PageRWorkSheet) r).getColumnMappingArray());
    }

    // A data set that isn't there gives one empty box; a formula met again while it is computed
    // counts as empty, one that can't be read gives no result, and the rest is computed; aggregates skip empty values.
    @Test
    public void missingDataSetsAndBadFormulasLeaveEmptyCells() {
        WorkSheet sheet = new WorkSheet();
        // The book gets no ds1, so this data column has nothing to read.
        cell(sheet, "A1", column("NAME"), 0);
        // B1 and C1 refer to each other: computing B1 meets B1 again inside C1, where it counts as
        // empty, so C1 = 1 and B1 = 2.
        cell(sheet, "B1", new Formula("=C1+1"), 2);
        cell(sheet, "C1", new Formula("=B1+1"), 2);
        // =1+ can't be parsed, so D1 gets no result.
        cell(sheet, "D1", new Formula("=1+"), 2);
        cell(sheet, "E1", new Formula("=2*3"), 2);
        // With A1 empty: 0 + 4 * 10 + (-3) * 100 = -260.
        cell(sheet, "F1", new Formula("=COUNT(A1)+AVERAGE(4, A1)*10+MAX(-3, A1)*100"), 2);
        ECReport r = run(new WorkBook(sheet), Collections.EMPTY_MAP);
        assertEquals(1, r.getRowCount());
        assertNull(value(r, "A1"));
        assertEquals(2, value(r, "B1"));
        assertEquals(1, value(r, "C1"));
        assertNull(value(r, "D1"));
        assertEquals(6, value(r, "E1"));
        // An empty value is no number: COUNT 0, AVERAGE 4, MAX -3.
        assertEquals(-260, value(r, "F1"));
    }

    // The result keeps the template's repeated title and footer rows, at the rows they were
    // computed into, and its float: each page of the view has the title, the float shows on the
    // first as an image.
    @Test
    public void repeatedRowsAndFloatsReachThePages() {
        WorkSheet sheet = new WorkSheet();
        cell(sheet, "A1", "Title", 2);
        cell(sheet, "A2", column("NAME"), 0);
        cell(sheet, "A3", "End", 2);
        ReportPageAttr attr = new ReportPageAttr();
        // Zero-based template row 0 (Title) is the header and row 2 (End) is the footer.
        attr.setRepeatHeaderRowFrom(0);
        attr.setRepeatHeaderRowTo(0);
        attr.setRepeatFooterRowFrom(2);
        attr.setRepeatFooterRowTo(2);
        sheet.setReportPageAttr(attr);
        FloatElement flot = new FloatElement("f", "float");
        // Pixel values at 96 dpi; 10 and 25 reappear as left and top in the first page's HTML.
        flot.setBounds(FU.valueOfPix(10, 96), FU.valueOfPix(25, 96), FU.valueOfPix(30, 96), FU.valueOfPix(10, 96));
        sheet.addFloatElement(flot);
        WorkBook book = new WorkBook(sheet);
        book.putTableData("ds1", people("SELECT NAME FROM PEOPLE ORDER BY NAME"));

        ECReport r = run(book, Collections.EMPTY_MAP);
        // Footer row 2 of the template becomes row 4 of the result: Title, three names, then End.
        assertEquals(4, ((PageRWorkSheet) r).getReportPageAttr().getRepeatFooterRowFrom());
        PaperSetting paper = new PaperSetting();
        // The paper is 200 pixels wide and four heights of row 0 plus 2 pixels tall, with no
        // margins, so the five result rows need two pages.
        paper.setPaperSize(new PaperSize(FU.valueOfPix(200, 96), FU.valueOfPix(4 * r.getRowHeight(0).toPixI(96) + 2, 96)));
        paper.setMargin(new Margin(UNIT.ZERO, UNIT.ZERO, UNIT.ZERO, UNIT.ZERO));
        PageSetProvider pages = ((PageRWorkSheet) r).generateReportPageSet(paper);
        assertEquals(2, pages.size());
        // A repository for a request with no parameters and session id s.
        Repository repo = new ReportRepositoryDeal(TestRequest.of(Collections.<String, String>emptyMap()), new WidgetSessionIDInfor("s"));
        for (int i = 0; i < 2; i++) {
            String html = HTMLOutlet.pageHTML(pages.getPage(i), repo, 0);
            // Only the first page's div is positioned relative, and it is the one that holds the
            // float.
            assertTrue(html, html.startsWith("<div class=\"pageContentDIV\"" + (i == 0 ? " style=\"position:relative;\"" : "") + "><table"));
            // Title repeats on both pages; Ann is on the first and End on the second.
            assertTrue(html, html.contains(">Title</td>") && html.contains(i == 0 ? ">Ann</td>" : ">End</td>"));
            assertEquals(html, i == 0, html.contains("position:absolute;left:10px;top:25px;"));
        }
    }

    // A data column shows only the rows that its condition keeps (AGE >= 30, or with it
    // DEPT = it).
    @Test
    public void conditionsKeepTheRowsOfADataColumn() {
        WorkSheet sheet = new WorkSheet();
        DSColumn names = column("NAME");
        // This condition keeps Ann (30) and Bob (41) and drops Cleo (25).
        names.setCondition(new CommonCondition("AGE", 3, "30"));
        cell(sheet, "A1", names, 0);
        WorkBook book = new WorkBook(sheet);
        book.putTableData("ds1", people("SELECT * FROM PEOPLE ORDER BY NAME"));
        ECReport r = run(book, Collections.EMPTY_MAP);
        assertEquals(2, r.getRowCount());
        assertEquals("Ann", value(r, "A1"));
        assertEquals("Bob", value(r, "A2"));

        ListCondition both = new ListCondition();
        both.addJoinCondition(ListCondition.AND, new CommonCondition("AGE", 3, "30"));
        // Joined with AND, only Bob, aged 41 and in it, passes both.
        both.addJoinCondition(ListCondition.AND, new CommonCondition("DEPT", 0, "it"));
        // The same DSColumn object sits in A1, so replacing its condition changes the template for
        // the next run.
        names.setCondition(both);
        r = run(book, Collections.EMPTY_MAP);
        assertEquals(1, r.getRowCount());
        assertEquals("Bob", value(r, "A1"));
    }

    // A cell whose present is a dictionary over a data set of the template shows the view of
    // each value (read back from the template's XML).
    @Test
    public void presentShowsTheDictionaryViewOfEachBox() throws Exception {
        WorkSheet sheet = new WorkSheet();
        DefaultTemplateCellElement dept = cell(sheet, "A1", column("DEPT"), 0);
        TableDataDictionary dictionary = new TableDataDictionary();
        // Values are looked up in data set depts, matched on CODE, with TITLE shown.
        dictionary.setTableDataName("depts");
        dictionary.setKeyColumnName("CODE");
        dictionary.setValueColumnName("TITLE");
        dept.setPresent(new DictPresent(dictionary));
        WorkBook book = new WorkBook(sheet);
        book.putTableData("ds1", people("SELECT * FROM PEOPLE ORDER BY NAME"));
        book.putTableData("depts", people("SELECT * FROM DEPTS"));
        // The book is written to XML and read into a new WorkBook, so the present and both data
        // sets are computed as read back.
        StringWriter xml = new StringWriter();
        XMLPrintWriter writer = XMLPrintWriter.create(xml);
        book.writeXML(writer);
        writer.flush();
        WorkBook back = new WorkBook();
        XMLTools.readInputStreamXML(back, new ByteArrayInputStream(xml.toString().getBytes(StandardCharsets.UTF_8)));

        EnvProvider old = GeneralContext.getEnvProvider();
        // The global provider is swapped for one rooted at the working directory for the run and
        // restored in finally.
        GeneralContext.setEnvProvider(new LocalEnv("."));
        try {
            ECReport r = run(back, Collections.EMPTY_MAP);
            // Sorted by name, Ann's sales comes first and Bob's it second.
            assertEquals("Sales dept", value(r, "A1"));
            assertEquals("IT dept", value(r, "A2"));
        } finally {
            GeneralContext.setEnvProvider(old);
        }
    }

    // A shared data set is read from the cache of query results while cache.xml keeps it: a
    // row inserted between two computations shows only in a data set that isn't shared.
    @Test
    public void sharedDataSetIsReadOnce() throws Exception {
        WorkSheet sheet = new WorkSheet();
        cell(sheet, "A1", column("NAME"), 0);
        WorkBook book = new WorkBook(sheet);
        DBTableData shared = people("SELECT NAME FROM PEOPLE WHERE AGE > 0");
        shared.setShare(true);
        book.putTableData("ds1", shared);
        // The first run reads the three rows.
        assertEquals(3, run(book, Collections.EMPTY_MAP).getRowCount());
        Connection con = DriverManager.getConnection(URL, "sa", "");
        try {
            con.createStatement().execute("INSERT INTO PEOPLE VALUES ('Dan', 'it', 50)");
            // Dan has been inserted, yet the shared data set still gives three rows.
            assertEquals(3, run(book, Collections.EMPTY_MAP).getRowCount());
            shared.setShare(false);
            // Once unshared, the same query returns Dan too.
            assertEquals(4, run(book, Collections.EMPTY_MAP).getRowCount());
        } finally {
            // Removes Dan so the table keeps its three rows for the other tests.
            con.createStatement().execute("DELETE FROM PEOPLE WHERE NAME = 'Dan'");
            con.close();
        }
    }
}
