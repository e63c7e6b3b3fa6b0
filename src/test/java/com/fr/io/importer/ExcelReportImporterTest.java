/*
 * Checks ExcelReportImporter in two ways. First, it turns .xls and .xlsx files built with POI into
 * workbooks with the same values, styles, formulas, merges and pictures, and maps Excel number
 * formats to Java formats. Second, it imports Excel data into an executed write report, matching
 * rows against the report's title, widget and footer cells. workbook() builds the same content
 * through either POI model, so one check() serves both formats. The last test reaches a private
 * method through reflection.
 */
package com.fr.io.importer;

import com.fr.base.CoreDecimalFormat;
import com.fr.base.Formula;
import com.fr.base.ModuleContext;
import com.fr.base.Style;
import com.fr.base.TextFormat;
import com.fr.base.background.ColorBackground;
import com.fr.form.ui.Widget;
import com.fr.main.TemplateWorkBook;
import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.report.WriteECReport;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.ActorFactory;
import com.fr.stable.ColumnRow;
import com.fr.write.web.excel.DefaultExcelImporterProcessor;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class ExcelReportImporterTest {

    /**
     * Sheet "Data": B1 3.5 as #,##0.00 in bold red on yellow with a thin blue top border; A2:B3
     * merged ("M", no record for B3 nor row 3); a comment on B1 drawn at A5, then a picture at E6
     * and again at G8; =B1*2 in C1. Sheet "Other": one cell.
     */
    private static byte[] workbook(Workbook wb) throws Exception {
        Sheet sheet = wb.createSheet("Data");
        Row row0 = sheet.createRow(0);
        Cell b1 = row0.createCell(1);
        b1.setCellValue(3.5);
        CellStyle style = wb.createCellStyle();
        style.setDataFormat(wb.createDataFormat().getFormat("#,##0.00"));
        Font font = wb.createFont();
        font.setBoldweight(Font.BOLDWEIGHT_BOLD);
        font.setColor(IndexedColors.RED.getIndex());
        style.setFont(font);
        style.setFillForegroundColor(IndexedColors.YELLOW.getIndex());
        style.setFillPattern(CellStyle.SOLID_FOREGROUND);
        style.setBorderTop(CellStyle.BORDER_THIN);
        style.setTopBorderColor(IndexedColors.BLUE.getIndex());
        b1.setCellStyle(style);
        row0.createCell(2).setCellFormula("B1*2");
        sheet.createRow(1).createCell(0).setCellValue("M");
        // Rows 1 to 2 and columns 0 to 1 are A2:B3; only A2 is given a value.
        sheet.addMergedRegion(new CellRangeAddress(1, 2, 0, 1));
        BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        // A blank 4 by 4 PNG, added once and drawn twice.
        int picture = wb.addPicture(png.toByteArray(), Workbook.PICTURE_TYPE_PNG);
        Drawing drawing = sheet.createDrawingPatriarch();
        // The comment's box is anchored at A5; check() asserts A5 stays empty, so a comment does
        // not become a cell value.
        b1.setCellComment(drawing.createCellComment(anchor(wb, 0, 4)));
        drawing.createPicture(anchor(wb, 4, 5), picture);
        drawing.createPicture(anchor(wb, 6, 7), picture);
        wb.createSheet("Other").createRow(0).createCell(0).setCellValue("x");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        wb.write(out);
        return out.toByteArray();
    }

    /**
     * The anchor covers exactly one cell, from (col, row) to (col + 1, row + 1).
     */
    private static ClientAnchor anchor(Workbook wb, int col, int row) {
        ClientAnchor anchor = wb.getCreationHelper().createClientAnchor();
        anchor.setCol1(col);
        anchor.setRow1(row);
        anchor.setCol2(col + 1);
        anchor.setRow2(row + 1);
        return anchor;
    }

    /**
     * Shared assertions, so .xls and .xlsx must import into identical cells and styles.
     */
    private static void check(TemplateWorkBook book) {
        assertEquals(2, book.getReportCount());
        assertEquals("Data", book.getReportName(0));
        assertEquals("Other", book.getReportName(1));
        WorkSheet sheet = (WorkSheet) book.getReport(0);
        // getCellElement takes column then row, so (1, 0) is B1.
        CellElement b1 = sheet.getCellElement(1, 0);
        assertEquals(3.5, ((Number) b1.getValue()).doubleValue(), 0);
        Style style = b1.getStyle();
        assertEquals("#,##0.00", ((CoreDecimalFormat) style.getFormat()).toPattern());
        assertEquals(1, style.getFRFont().getStyle());
        assertEquals(Color.RED, style.getFRFont().getForeground());
        assertEquals(Color.YELLOW, ((ColorBackground) style.getBackground()).getColor());
        assertEquals(1, style.getBorderTop());
        assertEquals(Color.BLUE, style.getBorderTopColor());
        // The imported formula keeps its leading "=".
        assertEquals("=B1*2", ((Formula) sheet.getCellValue(2, 0)).getContent());
        // B3 lies inside the merge, so the lookup returns the element anchored at A2 with a 2 by 2
        // span.
        CellElement merged = sheet.getCellElement(1, 2);
        assertEquals("M", merged.getValue());
        assertEquals(0, merged.getColumn());
        assertEquals(1, merged.getRow());
        assertEquals(2, merged.getColumnSpan());
        assertEquals(2, merged.getRowSpan());
        // Each picture becomes a BufferedImage value in the cell under its top-left anchor, E6 and
        // G8.
        assertTrue(sheet.getCellValue(4, 5) instanceof BufferedImage);
        assertTrue(sheet.getCellValue(6, 7) instanceof BufferedImage);
        assertNull(sheet.getCellValue(0, 4));
        assertEquals("x", ((WorkSheet) book.getReport(1)).getCellValue(0, 0));
    }

    @Test
    public void xlsAndXlsxImportIntoTheSameCells() throws Exception {
        // The .xls bytes go straight to ExcelReportImporter. The .xlsx bytes go through
        // DefaultExcelImporterProcessor, which picks the reader from the file name; a ".txt" name
        // gives null.
        WorkBook xls = new ExcelReportImporter().generateWorkBookByStream(new ByteArrayInputStream(workbook(new HSSFWorkbook())));
        check(xls);
        check(new DefaultExcelImporterProcessor().generateWorkBookByStream(
                new ByteArrayInputStream(workbook(new XSSFWorkbook())), "t.xlsx", new HashMap<String, Object>()));
        assertNull(new DefaultExcelImporterProcessor().generateWorkBookByStream(
                new ByteArrayInputStream(new byte[0]), "t.txt", new HashMap<String, Object>()));
    }

    @Test
    public void excelFormatsTurnIntoJavaFormats() {
        Style style = Style.DEFAULT_STYLE;
        // "General" clears an existing format: a style holding a text format comes back with a
        // null format.
        assertNull(ExcelReportImporter.format("General", style.deriveFormat(TextFormat.getInstance())).getFormat());
        // "@" maps to the shared TextFormat instance itself.
        assertSame(TextFormat.getInstance(), ExcelReportImporter.format("@", style).getFormat());
        // From the four-section accounting format, the padding, fill, parentheses and quoted parts
        // are dropped, leaving the first section's #,##0.00.
        assertEquals("#,##0.00", ((CoreDecimalFormat) ExcelReportImporter.format("_(* #,##0.00_);_(* (#,##0.00);_(* \"-\"??_);_(@_)", style)
                .getFormat()).toPattern());
        // A leading "+" is dropped from the pattern.
        assertEquals("0.0%", ((CoreDecimalFormat) ExcelReportImporter.format("+0.0%", style).getFormat()).toPattern());
        // A pattern that cannot be turned into a Java format returns the style unchanged, as the
        // same instance.
        assertSame(style, ExcelReportImporter.format("0.0.0#'", style));
    }

    // The write result of Name | Qty over A2, B2 (widgets, expanding down), A3 "Total"; with a head,
    // a row lower, under a widget cell A1 "h".
    private static WriteWorkBook entryForm(boolean head) {
        // The engine module must be running before the workbook can be executed below.
        ModuleContext.startModule("com.fr.report.module.EngineModule");
        WorkSheet sheet = new WorkSheet();
        // t is the title row: row 1 when a head row sits above it, else row 0.
        int t = head ? 1 : 0;
        sheet.setCellValue(0, t, "Name");
        sheet.setCellValue(1, t, "Qty");
        for (int c = 0; c < 2; c++) {
            DefaultTemplateCellElement cell = new DefaultTemplateCellElement(c, t + 1);
            CellExpandAttr expand = new CellExpandAttr();
            expand.setDirection((byte) 0);
            cell.setCellExpandAttr(expand);
            // An anonymous Widget with no overrides is enough to make the cell one that takes
            // imported values.
            cell.setWidget(new Widget() {
            });
            sheet.addCellElement(cell);
        }
        if (head) {
            DefaultTemplateCellElement cell = new DefaultTemplateCellElement(0, 0);
            cell.setValue("h");
            cell.setWidget(new Widget() {
            });
            sheet.addCellElement(cell);
        }
        sheet.setCellValue(0, t + 2, "Total");
        // Executing with the "write" actor yields the WriteWorkBook that the import fills.
        return (WriteWorkBook) new WorkBook(sheet).execute(new HashMap(), ActorFactory.getActor("write"));
    }

    /**
     * rows[r][c] goes to column c, row r, in a plain one-sheet workbook.
     */
    private static WorkBook excel(Object[][] rows) {
        WorkSheet sheet = new WorkSheet();
        for (int r = 0; r < rows.length; r++) {
            for (int c = 0; c < rows[r].length; c++) {
                sheet.setCellValue(c, r, rows[r][c]);
            }
        }
        return new WorkBook(sheet);
    }

    @Test
    public void rowsEndAtTheFooterAndOnlyWidgetCellsTakeValues() throws Exception {
        WriteWorkBook book = entryForm(false);
        // Excel has titles, three data rows, "Total" and a note. The report grows to five rows:
        // titles, a, b, c and Total. The note after the footer is dropped.
        ExcelReportImporter.importExcel2Book(book, null, excel(new Object[][]{{"Name", "Qty"}, {"a", 1}, {"b", 2}, {"c", 3},
                {"Total", 6}, {"note", 0}}), new HashMap());
        WriteECReport report = book.getWriteReport(0);
        assertEquals(5, report.getRowCount());
        assertEquals("c", report.getCellValue(0, 3));
        assertEquals(3, report.getCellValue(1, 3));
        assertEquals("Total", report.getCellValue(0, 4));
        // the same size as the report: cell by cell, the footer (no widget) kept
        book = entryForm(false);
        // Here Excel has three rows, like the report. The widget row takes "a", while the titles
        // and footer keep "Name" and "Total" rather than Excel's "N" and "Sum".
        ExcelReportImporter.importExcel2Book(book, null, excel(new Object[][]{{"N", "Q"}, {"a", 1}, {"Sum", 9}}), new HashMap());
        report = book.getWriteReport(0);
        assertEquals("Name", report.getCellValue(0, 0));
        assertEquals("a", report.getCellValue(0, 1));
        assertEquals("Total", report.getCellValue(0, 2));
        assertEquals(3, report.getRowCount());
        // Excel's data lower than the report's: the lines above the titles meet at the titles
        book = entryForm(true);
        // The report's titles are at row 1 and Excel's at row 2, so aligning them puts Excel's "d"
        // into the head widget A1, with "a" and "b" in rows 2 and 3.
        ExcelReportImporter.importExcel2Book(book, null, excel(new Object[][]{{"x"}, {"d"}, {"Name", "Qty"}, {"a", 1}, {"b", 2},
                {"Total"}}), new HashMap());
        report = book.getWriteReport(0);
        assertEquals("d", report.getCellValue(0, 0));
        assertEquals("b", report.getCellValue(0, 3));
    }

    // A cell expanding across whose left parent expands down: the cells taking the data are its
    // boxes, one a row of the parent (here two, after an append).
    @Test
    public void theCellsAcrossUnderACellDownAreTakenOneARow() throws Exception {
        ModuleContext.startModule("com.fr.report.module.EngineModule");
        WorkSheet sheet = new WorkSheet();
        for (int c = 0; c < 2; c++) {
            DefaultTemplateCellElement cell = new DefaultTemplateCellElement(c, 0);
            CellExpandAttr expand = new CellExpandAttr();
            expand.setDirection((byte) c);
            // B1's left parent is A1; A1 has no left parent.
            expand.setLeftParentColumnRow(c == 0 ? null : ColumnRow.valueOf(0, 0));
            cell.setCellExpandAttr(expand);
            sheet.addCellElement(cell);
        }
        WriteECReport report = ((WriteWorkBook) new WorkBook(sheet).execute(new HashMap(), ActorFactory.getActor("write"))).getWriteReport(0);
        // Appends a row under A1, so the parent now has two rows.
        report.simpleAppendData(ColumnRow.valueOf(0, 0), false, 1, true, false);
        List list = report.findUnCertainWriteExpandRect();
        // determineUnCertainList is private; setAccessible allows the call, and invoke takes a
        // null target because the method is static.
        Method determine = ExcelReportImporter.class.getDeclaredMethod("determineUnCertainList", WriteECReport.class, List.class);
        determine.setAccessible(true);
        determine.invoke(null, report, list);
        // The list is rewritten in place to the across cell of each parent row: B1 and B2.
        assertEquals(Arrays.asList(report.getCellElement(1, 0), report.getCellElement(1, 1)), list);
    }
}
