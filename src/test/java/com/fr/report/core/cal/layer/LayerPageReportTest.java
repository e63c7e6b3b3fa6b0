/*
 * Exercises layer reports, which fetch their data a page at a time. A class setup fills an
 * in-memory HSQLDB table SALES with 75 rows, and each test builds or loads a template whose data
 * columns read data set ds1. Each test then executes it with the page actor, casts the first
 * report to LayerPageReport and generates a LayerPageSet from a default PaperSetting. Pages are
 * rendered, executed by number through the set's se field, or walked for export, and the SQL log
 * and the connection pool are checked. Every test releases its page set in a finally block, and
 * the first one then expects no active pooled connection left.
 */
package com.fr.report.core.cal.layer;

import com.fr.base.Formula;
import com.fr.base.LocalEnv;
import com.fr.base.ModuleContext;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.data.impl.LayerDBDataModel;
import com.fr.data.pool.MemoryConnection;
import com.fr.general.DeclareRecordType;
import com.fr.general.EnvProvider;
import com.fr.general.FRLogManager;
import com.fr.general.GeneralContext;
import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.cellattr.CellPageAttr;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.core.PaintUtilsTest;
import com.fr.report.report.ResultECReport;
import com.fr.report.stable.LayerReportAttr;
import com.fr.report.stable.PaperSetting;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.ActorFactory;
import com.fr.stable.ColumnRow;
import com.fr.stable.PageActor;
import com.fr.stable.xml.XMLTools;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.HashMap;

import org.apache.commons.dbcp.BasicDataSource;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LayerPageReportTest {

    /**
     * In-memory HSQLDB database shared by setUp, the data set connections the tests build, and
     * activeConnections, which finds its pool by this URL.
     */
    static final String URL = "jdbc:hsqldb:mem:layer";

    @BeforeClass
    public static void setUp() throws Exception {
        // The engine module is started once for the class, before any table exists or any book is
        // executed.
        ModuleContext.startModule("com.fr.report.module.EngineModule");
        Class.forName("org.hsqldb.jdbcDriver");
        Connection con = DriverManager.getConnection(URL, "sa", "");
        Statement st = con.createStatement();
        st.execute("CREATE TABLE SALES (ID INT, NAME VARCHAR(20), AMT INT)");
        // Row i has ID i, NAME 'n' + i and AMT i, so a page of IDs 61 to 75 sums to (61 + 75) * 15
        // / 2 = 1020.
        for (int i = 1; i <= 75; i++) {
            st.execute("INSERT INTO SALES VALUES (" + i + ", 'n" + i + "', " + i + ")");
        }
        st.close();
        con.close();
    }

    /**
     * Parses an address such as "B2" into a zero-based column and row and puts value in a new cell
     * there. When down is set it gives the cell expand direction 0, which the data columns here
     * use to expand down; other cells get no expand attribute.
     */
    static void cell(WorkSheet sheet, String place, Object value, boolean down) {
        ColumnRow cr = ColumnRow.valueOf(place);
        DefaultTemplateCellElement cell = new DefaultTemplateCellElement(cr.column, cr.row);
        cell.setValue(value);
        if (down) {
            CellExpandAttr expand = new CellExpandAttr();
            expand.setDirection((byte) 0);
            cell.setCellExpandAttr(expand);
        }
        sheet.addCellElement(cell);
    }

    /**
     * Every data column reads data set ds1, which the sheets register with putTableData before
     * execution.
     */
    static DSColumn column(String name) {
        DSColumn ds = new DSColumn();
        ds.setDSName("ds1");
        ds.setColumnName(name);
        return ds;
    }

    // Header row (repeated on each page) with the total row count, a data row of two data columns
    // and a formula over one of them, a total under the data.
    static WorkSheet layerSheet() {
        WorkSheet sheet = new WorkSheet();
        cell(sheet, "A1", "Name", false);
        cell(sheet, "B1", "Amt", false);
        cell(sheet, "D1", new Formula("=$$fr_totalRowCount"), false);
        cell(sheet, "E1", new Formula("=COUNT(B2)"), false);
        cell(sheet, "A2", column("NAME"), true);
        cell(sheet, "B2", column("AMT"), true);
        cell(sheet, "C2", new Formula("=B2*2"), false);
        cell(sheet, "A3", new Formula("=SUM(B2)"), false);
        // Zero-based row 0 to row 0, that is template row 1 with the headings and the D1 and E1
        // formulas, is the repeated header.
        sheet.getReportPageAttr().setRepeatHeaderRowFrom(0);
        sheet.getReportPageAttr().setRepeatHeaderRowTo(0);
        // With the layer attribute set, execution yields a LayerPageReport, which the tests cast
        // to.
        sheet.setLayerReportAttr(new LayerReportAttr());
        // The book is kept only through the sheet: callers reach it again with getBook().
        WorkBook book = new WorkBook(sheet);
        // Ordering by ID makes the names come out n1 to n75, so page p begins with n(30 * (p - 1)
        // + 1).
        book.putTableData("ds1", new DBTableData(new JDBCDatabaseConnection("org.hsqldb.jdbcDriver", URL, "sa", ""),
                "SELECT NAME, AMT FROM SALES ORDER BY ID"));
        return sheet;
    }

    /**
     * Returns null where the page has no cell at that address, which lets an absent total row
     * compare equal to null.
     */
    static Object value(ResultECReport page, String place) {
        ColumnRow cr = ColumnRow.valueOf(place);
        CellElement cell = page.getCellElement(cr.column, cr.row);
        return cell == null ? null : cell.getValue();
    }

    /**
     * Looks up the pool for URL among MemoryConnection's pools, each cast to BasicDataSource, and
     * returns how many of its connections are borrowed; without such a pool the count is 0.
     */
    static int activeConnections() {
        for (Object pool : MemoryConnection.getConnectionMap().values()) {
            if (URL.equals(((BasicDataSource) pool).getUrl())) {
                return ((BasicDataSource) pool).getNumActive();
            }
        }
        return 0;
    }

    // 75 rows at 30 a page give pages of 30, 30 and 15 rows under the repeated header (with
    // the total row count, and a count of the page's rows computed once the rows are there), the
    // total of the page's rows on the last page only; the preview runs one window query a page,
    // the export walks the rows of one streaming query, which release closes.
    @Test
    public void pagesOfALayerReport() throws Exception {
        WorkBook book = (WorkBook) layerSheet().getBook();
        // Executes with no parameters; report 0 is the single sheet.
        LayerPageReport report = (LayerPageReport) book.execute(new HashMap(), ActorFactory.getActor("page")).getReport(0);
        LayerPageReport.LayerPageSet pages = (LayerPageReport.LayerPageSet) report.generateReportPageSet(new PaperSetting());
        // Starts recording the statements run from here on; they are read back with
        // getDeclareSQLContent, and the recording ends in the finally block.
        FRLogManager.declareExecuteStart("layer.cpt", "", DeclareRecordType.EXECUTE_TYPE_PAGE);
        try {
            assertEquals(3, pages.size());
            for (int i = 0; i < 3; i++) {
                // getPage is zero-based; rendering the three pages produces the statements checked
                // below.
                assertTrue(pages.getPage(i).toImage(false, false) instanceof BufferedImage);
            }
            String[] sqls = FRLogManager.getDeclareSQLContent().split("\n");
            // Four statements are logged. The last, after the third page is rendered, carries the
            // window limit 60 30, matching page 3's rows 61 to 75.
            assertEquals(4, sqls.length);
            assertTrue(sqls[3], sqls[3].contains("limit 60 30"));

            // First and last ID of each page: {61, 75} gives rows = 75 - 61 + 1 = 15.
            int[][] firstLast = {{1, 30}, {31, 60}, {61, 75}};
            for (int p = 1; p <= 3; p++) {
                // se.execute takes a one-based page number, unlike getPage.
                ResultECReport page = pages.se.execute(p, true);
                int rows = firstLast[p - 1][1] - firstLast[p - 1][0] + 1;
                assertEquals("Name", value(page, "A1"));
                assertEquals(75, value(page, "D1"));
                assertEquals(rows, value(page, "E1"));
                assertEquals("n" + firstLast[p - 1][0], value(page, "A2"));
                // Data starts in row 2 under the header, so the last data row is rows + 1, which
                // is A16 on page 3.
                assertEquals("n" + firstLast[p - 1][1], value(page, "A" + (rows + 1)));
                // C is B * 2 on each row: on page 3, C16 is 75 * 2 = 150.
                assertEquals(firstLast[p - 1][1] * 2, ((Number) value(page, "C" + (rows + 1))).intValue());
                // The total sits right under the data, at A17 on page 3 with 1020; pages 1 and 2
                // have no cell there.
                assertEquals(p == 3 ? Integer.valueOf(1020) : null, value(page, "A" + (rows + 2)));
            }

            LayerPageReport.LayerPageSet export = (LayerPageReport.LayerPageSet) pages.traverse4Export();
            for (int i = 0; i < export.size(); i++) {
                // Walking every export page in order reads through that single query.
                export.getPage(i);
            }
            // After the walk the export's result set is a LayerDBDataModel that still has row 74,
            // the zero-based 75th, and one pooled connection stays borrowed for it.
            assertTrue(export.se.resultSet instanceof LayerDBDataModel);
            assertTrue(export.se.resultSet.hasRow(74));
            assertEquals(1, activeConnections());
            // asked for an earlier page, the export starts again with a new query
            Object walked = export.se.resultSet;
            assertTrue(export.getPage(0) != null && export.se.resultSet != walked);
            sqls = FRLogManager.getDeclareSQLContent().split("\n");
            // The restart's statement is the plain query with no limit window.
            assertEquals("SELECT NAME, AMT FROM SALES ORDER BY ID", sqls[sqls.length - 1]);
        } finally {
            FRLogManager.declareExecuteEnd();
            // Release comes after the recording ends; it has to close the export's query, which
            // the zero count below checks.
            pages.release();
        }
        assertEquals(0, activeConnections());
    }

    // Column A of a page, its values joined by ",".
    static String rows(ResultECReport page) {
        // Rows with no cell in column A append as "null", since StringBuilder.append(Object)
        // writes null that way.
        StringBuilder sb = new StringBuilder();
        for (int r = 0; r < page.getRowCount(); r++) {
            sb.append(r == 0 ? "" : ",").append(value(page, "A" + (r + 1)));
        }
        return sb.toString();
    }

    // Breaks after rows 2 and 4 above the data and after rows 7 and 8 below it, header rows 2-3
    // and footer row 9 repeated: each page holds its own rows once, under the header and over the
    // footer up to the page before the footer's own.
    @Test
    public void repeatsHeaderAndFooterRowsAroundBreaks() throws Exception {
        WorkSheet sheet = new WorkSheet();
        // Index 5 has no text: that row gets the NAME data column, which expands down into n1 to
        // n75.
        String[] texts = {"t0", "h1", "h2", "t3", "t4", null, "b6", "b7", "f8"};
        for (int r = 0; r < texts.length; r++) {
            cell(sheet, "A" + (r + 1), r == 5 ? column("NAME") : texts[r], r == 5);
            // Breaks go after h1, t3, b6 and b7, zero-based rows 1, 3, 6 and 7; the column A cell
            // of each of these rows carries the page attribute.
            if (r == 1 || r == 3 || r == 6 || r == 7) {
                CellPageAttr breakAfter = new CellPageAttr();
                breakAfter.setPageAfterRow(true);
                sheet.getTemplateCellElement(0, r).setCellPageAttr(breakAfter);
            }
        }
        // The header is rows h1 and h2 and the footer is f8, all given zero-based.
        sheet.getReportPageAttr().setRepeatHeaderRowFrom(1);
        sheet.getReportPageAttr().setRepeatHeaderRowTo(2);
        sheet.getReportPageAttr().setRepeatFooterRowFrom(8);
        sheet.getReportPageAttr().setRepeatFooterRowTo(8);
        sheet.setLayerReportAttr(new LayerReportAttr());
        new WorkBook(sheet).putTableData("ds1", new DBTableData(new JDBCDatabaseConnection("org.hsqldb.jdbcDriver", URL, "sa", ""),
                "SELECT NAME FROM SALES ORDER BY ID"));
        LayerPageReport report = (LayerPageReport) ((WorkBook) sheet.getBook()).execute(new HashMap(), ActorFactory.getActor("page")).getReport(0);
        LayerPageReport.LayerPageSet pages = (LayerPageReport.LayerPageSet) report.generateReportPageSet(new PaperSetting());
        try {
            assertEquals(7, pages.size());
            // Page 2 holds t3 alone, between the breaks after h1 and t3, inside the header and
            // footer.
            assertEquals("h1,h2,t3,f8", rows(pages.se.execute(2, true)));
            // Page 3 starts after the break at t3, with t4 and then the data.
            assertTrue(rows(pages.se.execute(3, true)).startsWith("h1,h2,t4,n1,"));
            // Page 5 is where the data ends; b6 follows before its break, and the page still gets
            // the footer.
            assertTrue(rows(pages.se.execute(5, true)).endsWith(",n75,b6,f8"));
            // Page 6 is b7 alone between its breaks.
            assertEquals("h1,h2,b7,f8", rows(pages.se.execute(6, true)));
        } finally {
            pages.release();
        }
    }

    // The sample layer template opens through the page actor: 3 pages of the sample database's 75
    // rows, the first painted; on the last, the 15 rows of one region under one region cell.
    @Test
    public void sampleTemplateOpensThroughThePageActor() throws Exception {
        // The environment provider is global, so it is swapped for one rooted at the web app's
        // WEB-INF and restored in the outer finally.
        EnvProvider old = GeneralContext.getEnvProvider();
        GeneralContext.setEnvProvider(new LocalEnv("src/main/webapp/WEB-INF"));
        try {
            WorkBook book = new WorkBook();
            // Reads layer.cpt from the reportlets folder of that environment; the stream is closed
            // once parsed.
            InputStream in = GeneralContext.getEnvProvider().readBean("layer.cpt", "reportlets");
            try {
                XMLTools.readInputStreamXML(book, in);
            } finally {
                in.close();
            }
            // Computes the book as the page actor does for a request, with no parameters.
            ResultWorkBook result = new PageActor().getResultBookFromCacheIfNeed(book, "layer.cpt", null, new HashMap());
            LayerPageReport report = (LayerPageReport) result.getReport(0);
            LayerPageReport.LayerPageSet pages = (LayerPageReport.LayerPageSet) report.generateReportPageSet(new PaperSetting());
            try {
                assertEquals(3, pages.size());
                BufferedImage image = (BufferedImage) pages.getPage(0).toImage(false, false);
                // PaintUtilsTest.dark over the whole first page image must report more than 100.
                assertTrue(PaintUtilsTest.dark(image, 0, 0, image.getWidth(), image.getHeight()) > 100);
                // Page 3, one-based, holds the last 15 rows.
                ResultECReport page = pages.se.execute(3, true);
                assertEquals("Rows: 75", value(page, "E1"));
                assertEquals("West", value(page, "A2"));
                // Cell A2, at zero-based column 0 and row 1, spans those 15 rows.
                assertEquals(15, page.getCellElement(0, 1).getRowSpan());
            } finally {
                pages.release();
            }
        } finally {
            GeneralContext.setEnvProvider(old);
        }
    }
}
