/*
 * Starts an embedded server on a temporary folder that holds a report.xml and two templates, then
 * opens write views of them over HTTP. It uploads Excel or CSV files as hand-built multipart
 * requests and then reads the session's report directly in the same JVM. The session ID is scraped
 * from the page that opens the view and then used both for the upload URL and for the in-process
 * session lookup. The tests check the JSON reply, the status code and the cell values that the
 * upload fills into the write report, including formulas computed over the uploaded rows.
 */
package com.fr.write.web.excel;

import com.fr.base.Formula;
import com.fr.form.ui.Widget;
import com.fr.main.TemplateWorkBook;
import com.fr.main.impl.WorkBook;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.fun.ExcelImportProcessor;
import com.fr.report.worksheet.WorkSheet;
import com.fr.web.TestServer;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.fr.web.TestServer.body;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Excel files uploaded through the servlet (on Jetty at 127.0.0.1) into a write view of a
 * template whose cells A2 and B2, under the titles Name and Qty, expand down, and of the sample
 * order.cpt (B2 and C2 follow A2 down, B3 sums B2) with D2 =B2*C2.
 */
public class ExcelUploadServiceTest {

    /**
     * The folder is the server's whole environment: resources/report.xml and reportlets/ are
     * written into it before the server is created.
     */
    @ClassRule
    public static TemporaryFolder env = new TemporaryFolder();

    /**
     * One server is shared by all tests of the class; each test opens its own view, so the tests
     * share no session.
     */
    private static TestServer server;

    /**
     * The widget values are entered with.
     */
    public static class TextBox extends Widget {
    }

    /**
     * A plug-in processor of report.xml: reads .csv files (lines of comma-separated values), hands
     * the others to the built-in one.
     */
    public static class CsvProcessor implements ExcelImportProcessor {
        /**
         * Reads the whole stream as one string (the \A delimiter matches only at the start) and
         * splits it on "\n" and ",", putting every value in as a String. A line ending in "\r\n"
         * therefore keeps its "\r". The name check is case-sensitive, so "x.CSV" goes to the
         * built-in processor. An empty stream makes next() throw NoSuchElementException.
         */
        public TemplateWorkBook generateWorkBookByStream(InputStream is, String name, Map<String, Object> paraMap) throws Exception {
            if (!name.endsWith(".csv")) {
                return new DefaultExcelImporterProcessor().generateWorkBookByStream(is, name, paraMap);
            }
            WorkSheet sheet = new WorkSheet();
            // Line r goes to sheet row r and field c to column c, so "Name,Qty\na,1" puts "a" at
            // A2 and "1" at B2.
            String[] lines = new Scanner(is, "UTF-8").useDelimiter("\\A").next().split("\n");
            for (int r = 0; r < lines.length; r++) {
                String[] values = lines[r].split(",");
                for (int c = 0; c < values.length; c++) {
                    sheet.setCellValue(c, r, values[c]);
                }
            }
            return new WorkBook(sheet);
        }
    }

    @BeforeClass
    public static void start() throws Exception {
        // Registers CsvProcessor as the ExcelImportProcessor, so uploads pass through it first.
        Files.write(new File(env.newFolder("resources"), "report.xml").toPath(), ("<ExtraReportClassManager>"
                + "<ExcelImportProcessor class=\"" + CsvProcessor.class.getName() + "\"/></ExtraReportClassManager>").getBytes(StandardCharsets.UTF_8));
        // Writes the template opened by openView(): titles in row 0, and A2 and B2 expanding down
        // with no value.
        Files.write(new File(env.newFolder("reportlets"), "entry.cpt").toPath(), ("<WorkBook xmlVersion=\"8.0.0\">"
                + "<Report class=\"com.fr.report.worksheet.WorkSheet\" name=\"sheet1\"><CellElementList>"
                + "<C c=\"0\" r=\"0\"><O>Name</O></C><C c=\"1\" r=\"0\"><O>Qty</O></C>"
                + "<C c=\"0\" r=\"1\"><Expand dir=\"0\"/></C><C c=\"1\" r=\"1\"><Expand dir=\"0\"/></C>"
                + "</CellElementList></Report></WorkBook>").getBytes(StandardCharsets.UTF_8));
        // order.cpt with a line column, D2 =B2*C2
        Files.write(new File(env.getRoot(), "reportlets/order.cpt").toPath(), new String(Files.readAllBytes(Paths.get("src/main/webapp/WEB-INF/reportlets/order.cpt")),
                StandardCharsets.UTF_8).replace("<C c=\"0\" r=\"2\">", "<C c=\"3\" r=\"1\"><O t=\"XMLable\" class=\"com.fr.base.Formula\">"
                + "<Attributes>=B2*C2</Attributes></O></C><C c=\"0\" r=\"2\">").getBytes(StandardCharsets.UTF_8));
        // Serves the temporary folder, which by now holds report.xml, entry.cpt and the edited
        // order.cpt.
        server = new TestServer(env.getRoot());
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    /**
     * Reads the whole response body as UTF-8; the JSON replies are compared as exact strings.
     */
    private static String text(HttpURLConnection conn) throws Exception {
        return new String(body(conn), StandardCharsets.UTF_8);
    }

    /**
     * A new write view of entry.cpt; its cells A2 and B2 get a widget each (set on the view's
     * template here, until widgets are read from a template's cells).
     */
    private static ReportSessionIDInfor openView() throws Exception {
        ReportSessionIDInfor session = openView("entry.cpt");
        // The widgets go on the view's own template after it is opened and before anything is
        // uploaded, so only this session is changed.
        WorkSheet sheet = (WorkSheet) session.getContextBook().getTemplateReport(0);
        ((DefaultTemplateCellElement) sheet.getCellElement(0, 1)).setWidget(new TextBox());
        ((DefaultTemplateCellElement) sheet.getCellElement(1, 1)).setWidget(new TextBox());
        return session;
    }

    private static ReportSessionIDInfor openView(String reportlet) throws Exception {
        // The write page embeds the session ID as sessionID: "…"; on no match, the assertion
        // message is the whole page.
        String shell = text(server.open("reportlet=" + reportlet + "&op=write"));
        Matcher m = Pattern.compile("sessionID: \"(\\w+)\"").matcher(shell);
        assertTrue(shell, m.find());
        // Works only because the server runs in this JVM, so the upload's effect is read from the
        // live session and not over HTTP.
        return (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(m.group(1));
    }

    /**
     * Builds a one-part multipart body with boundary XyZ. A null contentType leaves out the part's
     * Content-Type header, which blankContentTypeIsRefused relies on. Closing the stream sends the
     * body before the caller reads the response.
     */
    private static HttpURLConnection upload(ReportSessionIDInfor session, String fileName, String contentType, byte[] data) throws Exception {
        HttpURLConnection conn = server.open("op=fr_excel_upload&sessionID=" + session.getSessionID());
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
        OutputStream out = conn.getOutputStream();
        out.write(("--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\n"
                + (contentType == null ? "" : "Content-Type: " + contentType + "\r\n") + "\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(data);
        out.write("\r\n--XyZ--\r\n".getBytes(StandardCharsets.UTF_8));
        out.close();
        return conn;
    }

    /**
     * Gives rows + 1 rows: the title row and then the data rows, in the .xls format.
     */
    private static byte[] xls(int rows) throws Exception {
        return excel(new HSSFWorkbook(), rows, "Name", "Qty");
    }

    // The titles, then rows of "item<r>" and r * 10 * column.
    private static byte[] excel(Workbook wb, int rows, String... titles) throws Exception {
        Sheet sheet = wb.createSheet();
        for (int r = 0; r <= rows; r++) {
            Row row = sheet.createRow(r);
            for (int c = 0; c < titles.length; c++) {
                if (r == 0 || c == 0) {
                    row.createCell(c).setCellValue(r == 0 ? titles[c] : "item" + r);
                } else {
                    // Row 0 holds the titles and column 0 the names; the rest is r × 10 × c. For
                    // example, row 3 gives 30 in column 1 and 60 in column 2.
                    row.createCell(c).setCellValue(r * 10 * c);
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        wb.write(out);
        return out.toByteArray();
    }

    private static ElementCase writeReport(ReportSessionIDInfor session) {
        // Reads the first report of the book the session shows, the one an upload fills.
        return (ElementCase) session.getWorkBook2Show().getReport(0);
    }

    @Test
    public void uploadedRowsFillTheWriteReport() throws Exception {
        ReportSessionIDInfor session = openView();
        HttpURLConnection conn = upload(session, "Data.XLS", "application/vnd.ms-excel", xls(5));
        assertEquals("{\"success\":true}", text(conn));
        ElementCase report = writeReport(session);
        // One title row plus five data rows; the numbers come back as Integer, not as the double
        // POI stores.
        assertEquals(6, report.getRowCount());
        assertEquals("Qty", report.getCellValue(1, 0));
        for (int r = 1; r <= 5; r++) {
            assertEquals("item" + r, report.getCellValue(0, r));
            assertEquals(Integer.valueOf(r * 10), report.getCellValue(1, r));
        }
        // Into order.cpt (.xls and .xlsx): every widget column of the 4 rows, each row's line
        // computed from its own row, and the total from all rows.
        for (Workbook wb : new Workbook[]{new HSSFWorkbook(), new XSSFWorkbook()}) {
            session = openView("order.cpt");
            // Quantity is r × 10 and price r × 20, so each line D = r × 10 × r × 20 = 200 r², e.g.
            // 800 for r = 2. The total B3 moves below the four rows, to row 5, and sums 10 + 20 +
            // 30 + 40 = 100.
            assertEquals(200, upload(session, "order" + (wb instanceof HSSFWorkbook ? ".xls" : ".xlsx"), "application/octet-stream",
                    excel(wb, 4, "Product", "Quantity", "Price")).getResponseCode());
            report = writeReport(session);
            for (int r = 1; r <= 4; r++) {
                assertEquals("item" + r, report.getCellValue(0, r));
                assertEquals(Integer.valueOf(r * 10), report.getCellValue(1, r));
                assertEquals(Integer.valueOf(r * 20), report.getCellValue(2, r));
                assertEquals(r * r * 200, ((Number) ((Formula) report.getCellValue(3, r)).getResult()).intValue());
            }
            assertEquals("Total", report.getCellValue(0, 5));
            assertEquals(100, ((Number) ((Formula) report.getCellValue(1, 5)).getResult()).intValue());
        }
    }

    @Test
    public void blankContentTypeIsRefused() throws Exception {
        ReportSessionIDInfor session = openView();
        // Without a Content-Type on the part, the upload is refused with 400 and "typewrong", and
        // A2 stays empty.
        HttpURLConnection conn = upload(session, "Data.xls", null, xls(2));
        assertEquals(400, conn.getResponseCode());
        assertEquals("{\"error\":\"typewrong\"}", text(conn));
        assertNull(writeReport(session).getCellValue(0, 1));
    }

    @Test
    public void pluginProcessorOfReportXmlReadsTheFile() throws Exception {
        ReportSessionIDInfor session = openView();
        // The CSV values stay strings, so B4 is "3", not 3. The last line needs no trailing
        // newline.
        HttpURLConnection conn = upload(session, "rows.csv", "text/csv", "Name,Qty\na,1\nb,2\nc,3".getBytes(StandardCharsets.UTF_8));
        assertEquals(200, conn.getResponseCode());
        ElementCase report = writeReport(session);
        assertEquals("c", report.getCellValue(0, 3));
        assertEquals("3", report.getCellValue(1, 3));
        // A .txt file goes past CsvProcessor to the built-in processor, and a single zero byte is
        // refused with 400.
        assertEquals(400, upload(openView(), "rows.txt", "text/plain", new byte[1]).getResponseCode());
    }
}
