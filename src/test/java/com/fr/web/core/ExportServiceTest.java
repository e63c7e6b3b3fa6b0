/*
 * Tests every export format of the report servlet against a real Jetty server and checks the log
 * database after each one. start() builds a temporary environment before the server starts: a
 * config.xml with export recording on, a patched copy of the sample, the layer template and the
 * data sources. It then opens one view of sales.cpt, and most tests export through that shared
 * session. Helpers read back what was written: records() and count() query the log tables, and
 * pages() asks the view how many pages a sheet has. Because records accumulate across tests, each
 * export check compares counts taken before and after its own request rather than absolute totals.
 */
package com.fr.web.core;

import com.fr.data.core.db.DBUtils;
import com.fr.general.LogConfig;
import com.fr.json.JSONObject;
import com.fr.main.impl.WorkBook;
import com.fr.record.DBRecordManager;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.xml.XMLTools;
import com.fr.web.TestServer;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.usermodel.HSSFFont;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static com.fr.web.TestServer.body;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The two-sheet sample, its second sheet given a merged cell and a row far down (so that it
 * has two pages), exported through the servlet in each format; each export leaves one export
 * record of its type in the log database (export recording switched on in resources/config.xml,
 * which switches print records off).
 */
public class ExportServiceTest {

    /**
     * As a class rule the folder exists before start() runs and is removed after stop(); its root
     * is the servlet's environment.
     */
    @ClassRule
    public static TemporaryFolder env = new TemporaryFolder();

    private static TestServer server;
    /**
     * Session of the sales.cpt view opened in start(); the export and page helpers all go through
     * it.
     */
    private static String sessionID;

    @BeforeClass
    public static void start() throws Exception {
        File resources = env.newFolder("resources");
        // recordExp on makes exports leave rows in fr_exprecord; recordPrt off is asserted by the
        // settings test and turned back on in stop().
        Files.write(new File(resources, "config.xml").toPath(),
                "<Config><LogConfig recordExp=\"true\" recordPrt=\"false\"/></Config>".getBytes(StandardCharsets.UTF_8));
        String sample = new String(Files.readAllBytes(Paths.get("src/main/webapp/WEB-INF/reportlets/sales.cpt")), StandardCharsets.UTF_8);
        // The last CellElementList is the second sheet's, so both cells land there: a two-column
        // merge at column 0, row 1 (A2:B2 in Excel), and a cell at row 70 that pushes the sheet
        // onto a second page.
        int second = sample.lastIndexOf("</CellElementList>");
        sample = sample.substring(0, second) + "<C c=\"0\" r=\"1\" cs=\"2\"><O>Note</O></C><C c=\"0\" r=\"70\"><O>End</O></C>"
                + sample.substring(second);
        File reportlets = env.newFolder("reportlets");
        Files.write(new File(reportlets, "sales.cpt").toPath(), sample.getBytes(StandardCharsets.UTF_8));
        // The layer template and the data sources are copied unchanged.
        Files.copy(Paths.get("src/main/webapp/WEB-INF/reportlets/layer.cpt"), new File(reportlets, "layer.cpt").toPath());
        Files.copy(Paths.get("src/main/webapp/WEB-INF/resources/datasource.xml"), new File(resources, "datasource.xml").toPath());
        server = new TestServer(env.getRoot());
        // The first request returns the page shell, whose sessionID identifies the view every
        // export reuses.
        sessionID = sessionID(get("reportlet=sales.cpt"));
    }

    /**
     * The sessionID of the view that the page shell opens.
     */
    private static String sessionID(byte[] shell) {
        // The id is a run of word characters in quotes; a shell without one fails the test here
        // instead of sending a null session later.
        Matcher m = Pattern.compile("sessionID: \"(\\w+)\"").matcher(new String(shell, StandardCharsets.UTF_8));
        assertTrue(m.find());
        return m.group(1);
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
        // The setting set by config.xml is put back so later code in the same JVM records prints
        // again.
        LogConfig.getLogConfig().setRecordPrt(true);
        // The record manager's timer exists only if something started it, hence the null check
        // before cancelling.
        if (DBRecordManager.DB_RECORD_MANAGER_TIMER != null) {
            DBRecordManager.DB_RECORD_MANAGER_TIMER.cancel();
        }
    }

    private static byte[] get(String query) throws Exception {
        HttpURLConnection conn = server.open(query);
        // The query is the assertion message, so a failing status names the request that caused
        // it.
        assertEquals(query, 200, conn.getResponseCode());
        return body(conn);
    }

    /**
     * Only the status is read, for the 404 cases where the body does not matter.
     */
    private static int status(String query) throws Exception {
        return server.open(query).getResponseCode();
    }

    /**
     * The export with the query, checking that it leaves one more export record of the type.
     */
    private static byte[] export(String query, int type) throws Exception {
        // Counting before the request makes the check independent of records left by earlier
        // tests; exactly one new row must appear.
        int before = records(type);
        byte[] body = get("op=export&sessionID=" + sessionID + "&" + query);
        assertEquals(before + 1, records(type));
        return body;
    }

    private static int records(int type) throws Exception {
        // The type is whatever the caller passes; the tests use 2 for excel, 3 for pdf, 4 for
        // word, 5 for html and 6 for cpt.
        return count("fr_exprecord WHERE tname = ? AND type = ?", "sales.cpt", type);
    }

    /**
     * The number of rows of the log database's table that meet the condition with the values.
     */
    private static int count(String tableWhere, Object... values) throws Exception {
        Connection con = DBRecordManager.getDB().createConnection();
        try {
            // The table and condition are joined into the SQL text, and only the values are bound,
            // at positions starting from 1.
            PreparedStatement ps = con.prepareStatement("SELECT COUNT(*) FROM " + tableWhere);
            for (int i = 0; i < values.length; i++) {
                ps.setObject(i + 1, values[i]);
            }
            ResultSet rs = ps.executeQuery();
            rs.next();
            int count = rs.getInt(1);
            ps.close();
            return count;
        } catch (java.sql.SQLException noTableYet) {
            return 0;
        } finally {
            // The connection is closed whether the count succeeded or failed.
            DBUtils.closeConnection(con);
        }
    }

    private static int pages(int reportIndex) throws Exception {
        // totalPage in the view's JSON content for the given sheet index, starting at 0.
        return new JSONObject(new String(get("op=fr_view&cmd=content&sessionID=" + sessionID + "&reportIndex=" + reportIndex),
                StandardCharsets.UTF_8)).getInt("totalPage");
    }

    private static HSSFWorkbook excel(String query) throws Exception {
        // The query is appended straight after format=excel, so callers pass either an empty
        // string or text starting with &.
        return new HSSFWorkbook(new ByteArrayInputStream(export("format=excel" + query, 2)));
    }

    @Test
    public void excelHoldsBothSheetsWithValuesSpansAndStyles() throws Exception {
        HSSFWorkbook xls = excel("");
        assertEquals(2, xls.getNumberOfSheets());
        HSSFSheet sales = xls.getSheet("Sales");
        HSSFCell title = sales.getRow(0).getCell(0);
        assertEquals("Region", title.getStringCellValue());
        // Row 3, column 1 of the Sales sheet holds 200; the next lines check that the title's fill
        // colour, border, alignment and bold 10-point font carried over.
        assertEquals(200, sales.getRow(3).getCell(1).getNumericCellValue(), 0);
        HSSFCellStyle style = title.getCellStyle();
        // The fill is a palette index, so the palette is asked for its RGB triplet.
        assertArrayEquals(new short[]{204, 221, 255}, xls.getCustomPalette().getColor(style.getFillForegroundColor()).getTriplet());
        assertEquals(HSSFCellStyle.BORDER_THIN, style.getBorderTop());
        assertEquals(HSSFCellStyle.ALIGN_CENTER, style.getAlignment());
        HSSFFont font = style.getFont(xls);
        assertEquals(HSSFFont.BOLDWEIGHT_BOLD, font.getBoldweight());
        assertEquals(10, font.getFontHeightInPoints());
        // Only nonzero sizes are required: the column width and row height must come through
        // without being pinned to exact values.
        assertTrue(sales.getColumnWidth(0) > 1000 && sales.getRow(0).getHeightInPoints() > 5);

        HSSFSheet summary = xls.getSheet("Summary 2");
        // Summary 2 is the patched second sheet: the merge added in start() and the End cell at
        // row 70.
        assertEquals(66.67, summary.getRow(0).getCell(1).getNumericCellValue(), 0);
        assertEquals(1, summary.getNumMergedRegions());
        assertEquals("A2:B2", summary.getMergedRegion(0).formatAsString());
        assertEquals("End", summary.getRow(70).getCell(0).getStringCellValue());

        // sheets=[1]: only the second sheet
        xls = excel("&sheets=%5B1%5D");
        // Only one sheet comes back, and it keeps its own name.
        assertEquals(1, xls.getNumberOfSheets());
        assertEquals("Summary 2", xls.getSheetName(0));
    }

    // Page by page: a sheet per page, or the pages joined with a break where the first ends.
    // A layer report holds no grid: the view shows its pages, and Excel, Word and CPT read its
    // pages walked once, every data row.
    @Test
    public void layerReportIsViewedAndExportedByItsPages() throws Exception {
        // layer.cpt gets a session of its own; asking for page 2 still reports all 3 pages.
        String layerID = sessionID(get("reportlet=layer.cpt"));
        assertEquals(3, new JSONObject(new String(get("op=fr_view&cmd=content&reportIndex=0&pn=2&sessionID=" + layerID),
                StandardCharsets.UTF_8)).getInt("totalPage"));
        String query = "op=export&sessionID=" + layerID + "&format=";
        HSSFSheet sheet = new HSSFWorkbook(new ByteArrayInputStream(get(query + "excel"))).getSheetAt(0);
        int customers = 0;
        // Rows without a column-B cell are skipped; every data row shows up once as a cell
        // starting with "Customer ", 75 in all, matching the "Rows: 75" total in column E of row
        // 0.
        for (int r = 0; r <= sheet.getLastRowNum(); r++) {
            HSSFCell cell = sheet.getRow(r) == null ? null : sheet.getRow(r).getCell(1);
            customers += cell != null && cell.getStringCellValue().startsWith("Customer ") ? 1 : 0;
        }
        assertEquals(75, customers);
        assertEquals("Rows: 75", sheet.getRow(0).getCell(4).getStringCellValue());
        // ISO-8859-1 maps each byte to one character, so the Word output can be searched as text
        // whatever bytes it contains.
        assertTrue(new String(get(query + "word"), StandardCharsets.ISO_8859_1).contains("Page total"));
        assertTrue(new String(get(query + "cpt"), StandardCharsets.UTF_8).contains("Page total"));
    }

    @Test
    public void excelPageByPage() throws Exception {
        // The row added at 70 must give the summary more than one page, or the page checks below
        // would prove nothing.
        int summaryPages = pages(1);
        assertTrue(summaryPages > 1);
        // With a sheet per page, index 1 is the summary's first page, named "Summary 2 1", which
        // assumes Sales fits on one page; the last sheet's last row is End.
        HSSFWorkbook xls = excel("&extype=sheet");
        assertEquals(pages(0) + summaryPages, xls.getNumberOfSheets());
        assertEquals("Summary 2 1", xls.getSheetName(1));
        assertEquals("Average", xls.getSheetAt(1).getRow(0).getCell(0).getStringCellValue());
        assertEquals("End", xls.getSheetAt(xls.getNumberOfSheets() - 1).getRow(xls.getSheetAt(xls.getNumberOfSheets() - 1).getLastRowNum()).getCell(0).getStringCellValue());

        // Joined pages give back one sheet per report, with a row break between each pair of
        // pages: summaryPages - 1 on the summary and none on Sales.
        xls = excel("&extype=page");
        assertEquals(2, xls.getNumberOfSheets());
        HSSFSheet summary = xls.getSheet("Summary 2");
        assertEquals("End", summary.getRow(70).getCell(0).getStringCellValue());
        assertEquals(summaryPages - 1, summary.getRowBreaks().length);
        assertEquals(0, xls.getSheet("Sales").getRowBreaks().length);
    }

    @Test
    public void pdfHasAPagePerReportPageWithTheCellsText() throws Exception {
        int total = pages(0) + pages(1);
        // The plain and the print variant are both recorded as pdf exports and must give the same
        // pages: North on page 1, Average on the summary's first page (page 2, after Sales' single
        // page) and End on the last page.
        for (String query : new String[]{"format=pdf", "format=pdf&isPrint=true"}) {
            PdfReader reader = new PdfReader(export(query, 3));
            assertEquals(total, reader.getNumberOfPages());
            PdfTextExtractor text = new PdfTextExtractor(reader);
            assertTrue(text.getTextFromPage(1).contains("North"));
            assertTrue(text.getTextFromPage(2).contains("Average"));
            assertTrue(text.getTextFromPage(total).contains("End"));
        }
    }

    @Test
    public void wordIsRtfHoldingTheText() throws Exception {
        String rtf = new String(export("format=word", 4), StandardCharsets.ISO_8859_1);
        // An RTF document begins with {\rtf; the text checks cover a Sales cell, a summary value
        // and the merged Note.
        assertTrue(rtf.startsWith("{\\rtf"));
        assertTrue(rtf.contains("Region") && rtf.contains("66.67") && rtf.contains("Note"));
    }

    @Test
    public void htmlHoldsATablePerPage() throws Exception {
        String html = new String(export("format=html", 5), StandardCharsets.UTF_8);
        // Splitting on "<table" gives one piece more than there are tables, so subtracting 1 gives
        // the table count; colspan="2" is the merge added in start().
        assertEquals(pages(0) + pages(1), html.split("<table").length - 1);
        assertTrue(html.contains(">North</td>") && html.contains("colspan=\"2\""));
    }

    @Test
    public void cptReadsBackAsATemplateOfTheValues() throws Exception {
        WorkBook book = new WorkBook();
        // The cpt export is read back as template XML into an empty WorkBook.
        XMLTools.readInputStreamXML(book, new ByteArrayInputStream(export("format=cpt", 6)));
        assertEquals(2, book.getReportCount());
        WorkSheet sales = (WorkSheet) book.getTemplateReport(0);
        assertEquals("Region", sales.getCellValue(0, 0));
        // getCellValue takes the column before the row, as (1, 3) is the same cell as the Excel
        // row 3, column 1 checked above.
        assertEquals(200, ((Number) sales.getCellValue(1, 3)).intValue());
        assertEquals(2, ((WorkSheet) book.getTemplateReport(1)).getCellElement(0, 1).getColumnSpan());
    }

    // The records of a view hold its visitor's address and browser, not parameters so named.
    @Test
    public void recordsHoldTheVisitor() throws Exception {
        // The ip and browser query parameters must end up only in the param column, while the ip
        // and browser columns come from the connection and its User-Agent.
        HttpURLConnection conn = server.open("reportlet=sales.cpt&ip=6.6.6.6&browser=none");
        conn.setRequestProperty("User-Agent", "Mozilla/5.0 (X11; Linux x86_64; rv:120.0) Gecko/20100101 Firefox/120.0");
        get("op=export&format=excel&sessionID=" + sessionID(body(conn)));
        // Both the view's execution record and the export record must carry these values, once
        // each.
        for (String table : new String[]{"fr_exerecord", "fr_exprecord"}) {
            assertEquals(table, 1, count(table + " WHERE param = ? AND ip = ? AND browser = ?",
                    "{browser=none, ip=6.6.6.6}", "127.0.0.1", "mozilla"));
        }
    }

    // An error logged while a template is computed is recorded for it with the SQL and the trace.
    @Test
    public void failingSqlMakesAnErrorRecord() throws Exception {
        String layer = new String(Files.readAllBytes(Paths.get("src/main/webapp/WEB-INF/reportlets/layer.cpt")), StandardCharsets.UTF_8);
        // bad.cpt drops the LayerReportAttr element that badlayer.cpt keeps, so only the second
        // template below is the layer case.
        Files.write(new File(env.getRoot(), "reportlets/bad.cpt").toPath(),
                layer.replace("FROM SALES ORDER BY ID", "FROM NO_SUCH_TABLE").replace("<LayerReportAttr countPerPage=\"30\"/>", "")
                        .getBytes(StandardCharsets.UTF_8));
        get("op=fr_view&cmd=content&sessionID=" + sessionID(get("reportlet=bad.cpt")));
        // the first of the errors (one per data column) with the one query run so far
        assertEquals(1, count("fr_errrecord WHERE tname = ? AND type = 0 AND sinfo = ? AND msg LIKE ? AND trace LIKE ?", "bad.cpt",
                "SELECT REGION, CUSTOMER, AMOUNT FROM NO_SUCH_TABLE", "%NO_SUCH_TABLE%", "com.fr.general.data.TableDataException%"));

        // A layer report's, in its view (where its pages are computed) and in its export: a record each.
        Files.write(new File(env.getRoot(), "reportlets/badlayer.cpt").toPath(), layer.replace("FROM SALES", "FROM NO_SUCH_TABLE")
                .getBytes(StandardCharsets.UTF_8));
        // The view records an error of type 0 when computing pages, and the Excel export records
        // one of type 2.
        String layerID = sessionID(get("reportlet=badlayer.cpt"));
        get("op=fr_view&cmd=content&sessionID=" + layerID);
        get("op=export&format=excel&sessionID=" + layerID);
        for (int type : new int[]{0, 2}) {
            assertEquals(1, count("fr_errrecord WHERE tname = ? AND type = ? AND sinfo LIKE ? AND trace LIKE ?", "badlayer.cpt", type,
                    "%FROM NO_SUCH_TABLE ORDER BY ID%", "com.fr.general.data.TableDataException%"));
        }
    }

    @Test
    public void settingsReadAndUnknownViewsOrFormatsNotFound() throws Exception {
        // Both switches come from the config.xml written in start().
        assertTrue(LogConfig.getLogConfig().isRecordExp());
        assertFalse(LogConfig.getLogConfig().isRecordPrt());
        // An unknown session and an unknown format both answer 404.
        assertEquals(404, status("op=export&format=excel&sessionID=none"));
        assertEquals(404, status("op=export&format=png&sessionID=" + sessionID));
    }
}
