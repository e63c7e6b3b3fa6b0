/*
 * Builds a one-sheet page workbook whose 4 by 4 cells overflow a small paper, then exports it with
 * two Excel exporters. It reads the bytes back with POI HSSF to check where the cells, page
 * breaks, row heights and column widths land. The engine module is started once, before any
 * workbook is built.
 */
package com.fr.io.exporter;

import com.fr.base.Margin;
import com.fr.base.ModuleContext;
import com.fr.base.PaperSize;
import com.fr.main.workbook.PageRWorkBook;
import com.fr.report.stable.PaperSetting;
import com.fr.report.stable.ReportSettings;
import com.fr.report.worksheet.PageRWorkSheet;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * A sheet of 4 by 4 cells on a paper that holds 2 by 2 of them: four pages, two across and two
 * down.
 */
public class ExcelExporterTest {

    @BeforeClass
    public static void startEngine() {
        ModuleContext.startModule("com.fr.report.module.EngineModule");
    }

    private static UNIT px(int px) {
        // Pixels are converted at 96 dpi.
        return FU.valueOfPix(px, 96);
    }

    private static PageRWorkBook book() {
        PageRWorkSheet sheet = new PageRWorkSheet();
        for (int r = 0; r < 4; r++) {
            sheet.setRowHeight(r, px(20));
            for (int c = 0; c < 4; c++) {
                sheet.setColumnWidth(c, px(100));
                sheet.setCellValue(c, r, "r" + r + "c" + c);
            }
        }
        PaperSetting paper = new PaperSetting();
        // A 220 by 60 px paper with 10 px margins leaves 200 by 40 px. That fits two 100 px
        // columns and two 20 px rows, giving 2 by 2 cells a page.
        paper.setPaperSize(new PaperSize(px(220), px(60)));
        paper.setMargin(new Margin(px(10), px(10), px(10), px(10)));
        ReportSettings settings = new ReportSettings();
        settings.setPaperSetting(paper);
        sheet.setReportSettings(settings);
        PageRWorkBook book = new PageRWorkBook(new HashMap());
        book.addReport("S", sheet);
        return book;
    }

    private static HSSFWorkbook export(ExcelExporter exporter) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The output is parsed again with HSSFWorkbook, so the checks see the file as a reader of
        // .xls would.
        exporter.export(out, book(), true, null);
        return new HSSFWorkbook(new ByteArrayInputStream(out.toByteArray()));
    }

    private static String text(HSSFSheet sheet, int r, int c) {
        // Gives null when the row or cell is absent, so tests can assert that a position is empty.
        return sheet.getRow(r) == null || sheet.getRow(r).getCell(c) == null ? null : sheet.getRow(r).getCell(c).getStringCellValue();
    }

    // The pages joined again: every cell back in its place, a row break after the first page
    // row and a column break after the first page column.
    @Test
    public void pagesJoinedWithBreaks() throws Exception {
        HSSFSheet sheet = export(new PageExcelExporter()).getSheet("S");
        for (int r = 0; r < 4; r++) {
            for (int c = 0; c < 4; c++) {
                assertEquals("r" + r + "c" + c, text(sheet, r, c));
            }
        }
        // One row break, after index 1: the end of the first page's two rows.
        assertArrayEquals(new int[]{1}, sheet.getRowBreaks());
        assertArrayEquals(new int[]{1}, sheet.getColumnBreaks());
        // 20 px at 96 dpi is 20 * 72 / 96 = 15 points.
        assertEquals(20 * 72 / 96f, sheet.getRow(3).getHeightInPoints(), 0.01);
        // The 100 px column comes out as 3200 POI width units, 32 per pixel.
        assertEquals(100 * 32, sheet.getColumnWidth(3));
    }

    // A sheet per page, each holding its 2 by 2 cells from its own top left corner.
    @Test
    public void aSheetPerPage() throws Exception {
        HSSFWorkbook xls = export(new PageToSheetExcelExporter());
        assertEquals(4, xls.getNumberOfSheets());
        // The first sheet's name is the report name "S" followed by page number 1.
        assertEquals("S 1", xls.getSheetName(0));
        int found = 0;
        for (int i = 0; i < 4; i++) {
            HSSFSheet sheet = xls.getSheetAt(i);
            // Each sheet holds only its page's 2 by 2 cells, so row 2 and column 2 are empty.
            assertNull(text(sheet, 2, 0));
            assertNull(text(sheet, 0, 2));
            // r3c3, the bottom-right cell of the report, sits at B2 on exactly one sheet: the
            // bottom-right page's.
            found += "r3c3".equals(text(sheet, 1, 1)) ? 1 : 0;
        }
        assertEquals(1, found);
    }
}
