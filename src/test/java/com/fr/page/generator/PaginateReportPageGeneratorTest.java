package com.fr.page.generator;

import com.fr.base.Margin;
import com.fr.base.ModuleContext;
import com.fr.base.PaperSize;
import com.fr.page.PageSetProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.cellattr.CellPageAttr;
import com.fr.report.stable.PaperSetting;
import com.fr.report.stable.ReportPageAttr;
import com.fr.report.worksheet.PageRWorkSheet;
import com.fr.stable.DeathCycleException;
import com.fr.stable.FT;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class PaginateReportPageGeneratorTest {

    @BeforeClass
    public static void startEngine() {
        ModuleContext.startModule("com.fr.report.module.EngineModule");
    }

    /**
     * A computed sheet of rows of 20 px (one column of 100 px, or two), its rows mapped to the
     * template rows given (the last one for the rest), its columns to themselves.
     */
    static PageRWorkSheet sheet(int rows, int columns, int... templateRows) {
        PageRWorkSheet sheet = new PageRWorkSheet();
        int[] rowMap = new int[rows];
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < columns; c++) {
                sheet.setCellValue(c, r, "r" + r);
            }
            sheet.setRowHeight(r, FU.valueOfPix(20, 96));
            // Rows past the given template rows take the last one, e.g. sheet(100, 1, 0, 1) maps
            // row 0 to 0 and rows 1 to 99 to 1.
            rowMap[r] = r < templateRows.length ? templateRows[r] : templateRows[templateRows.length - 1];
        }
        int[] columnMap = new int[columns];
        for (int c = 0; c < columns; c++) {
            sheet.setColumnWidth(c, FU.valueOfPix(100, 96));
            columnMap[c] = c;
        }
        sheet.setRowMappingArray(rowMap);
        sheet.setColumnMappingArray(columnMap);
        return sheet;
    }

    /**
     * A paper of the given size in pixels at 96 dpi, without margins.
     */
    static PaperSetting paper(int width, int height) {
        PaperSetting paper = new PaperSetting();
        paper.setPaperSize(new PaperSize(FU.valueOfPix(width, 96), FU.valueOfPix(height, 96)));
        // No margins, so the whole paper height is left for rows.
        paper.setMargin(new Margin(UNIT.ZERO, UNIT.ZERO, UNIT.ZERO, UNIT.ZERO));
        return paper;
    }

    /**
     * The ranges of each page row (or column) as "[from,to) ..." per page.
     */
    static String ranges(List pages) {
        StringBuilder sb = new StringBuilder();
        for (Object page : pages) {
            // Pages are joined by " |" and each range starts with a space; the trim drops the
            // leading one.
            sb.append(sb.length() == 0 ? "" : " |");
            for (Object ft : (List) page) {
                sb.append(" [").append(((FT) ft).getFrom()).append(',').append(((FT) ft).getTo()).append(')');
            }
        }
        return sb.toString().trim();
    }

    private static PaginateReportPageGenerator paginate(PageRWorkSheet sheet, int height) {
        PaginateReportPageGenerator pg = new PaginateReportPageGenerator(sheet, paper(200, height));
        // Called for its side effect: it fills the row and column lists the tests read afterwards.
        pg.getReportPages();
        return pg;
    }

    private static void pageBefore(PageRWorkSheet sheet, int row) {
        CellPageAttr attr = new CellPageAttr();
        attr.setPageBeforeRow(true);
        // The break is set on the column 0 cell of the row.
        sheet.getCellElement(0, row).setCellPageAttr(attr);
    }

    // 100 rows of 20 px on 410 px of paper make 5 pages of 20 rows; a repeated header row opens
    // every later page; a manual break starts a page; a row taller than the paper can't be paged.
    @Test
    public void pagesRowsWithRepeatedHeadersAndBreaks() {
        // 410 px holds 20 rows of 20 px (400 px) with 10 px to spare.
        PageRWorkSheet sheet = sheet(100, 1, 0, 1);
        PageSetProvider pages = sheet.generateReportPageSet(paper(200, 410));
        assertEquals(5, pages.size());
        assertEquals("[0,20) | [20,40) | [40,60) | [60,80) | [80,100)", ranges(paginate(sheet, 410).get_page_row_ft_LL()));

        ReportPageAttr attr = new ReportPageAttr();
        attr.setRepeatHeaderRowFrom(0);
        attr.setRepeatHeaderRowTo(0);
        sheet.getBlock().setReportPageAttr(attr);
        // Later pages hold row 0 plus 19 rows: 20 + 4 × 19 = 96, and the last 4 rows make a sixth
        // page.
        assertEquals("[0,20) | [0,1) [20,39) | [0,1) [39,58) | [0,1) [58,77) | [0,1) [77,96) | [0,1) [96,100)",
                ranges(paginate(sheet, 410).get_page_row_ft_LL()));
        assertEquals(6, sheet.generateReportPageSet(paper(200, 410)).size());

        sheet.getBlock().setReportPageAttr(null);
        // The page before the break ends short at row 50; paging goes on in steps of 20 from
        // there.
        pageBefore(sheet, 50);
        assertEquals("[0,20) | [20,40) | [40,50) | [50,70) | [70,90) | [90,100)", ranges(paginate(sheet, 410).get_page_row_ft_LL()));

        // A 500 px row cannot fit on 410 px; the message counts rows from 1, hence Row31.
        sheet.setRowHeight(30, FU.valueOfPix(500, 96));
        try {
            paginate(sheet, 410);
            fail();
        } catch (DeathCycleException e) {
            assertEquals("The paper is too small for Row31", e.getMessage());
        }
    }

    // A span that may not be broken goes whole to the next page; a break after a column splits the
    // columns; the first row never takes a break.
    @Test
    public void keepsUnbreakableSpansAndBreaksColumns() {
        PageRWorkSheet sheet = sheet(40, 2, 0);
        // Rows 18 to 21 of column 0; a break after row 19 would cut the span, so it moves whole to
        // the next page.
        sheet.merge(18, 21, 0, 0);
        CellPageAttr keep = new CellPageAttr();
        keep.setCanBreakOnPaginate(false);
        CellElement merged = sheet.getCellElement(0, 18);
        merged.setCellPageAttr(keep);
        PaginateReportPageGenerator pg = paginate(sheet, 410);
        assertEquals("[0,18) | [18,38) | [38,40)", ranges(pg.get_page_row_ft_LL()));
        // Two 100 px columns fit on 200 px, so there is one column page.
        assertEquals("[0,2)", ranges(pg.get_page_column_ft_LL()));

        keep.setCanBreakOnPaginate(true);
        keep.setPageAfterColumn(true);
        // A break before row 0 is ignored, as the row ranges below show.
        pageBefore(sheet, 0);
        pg = paginate(sheet, 410);
        assertEquals("[0,1) | [1,2)", ranges(pg.get_page_column_ft_LL()));
        assertEquals("[0,20) | [20,40)", ranges(pg.get_page_row_ft_LL()));
        // 2 row pages × 2 column pages.
        assertEquals(4, pg.pageCount);
    }

    // Without mapping arrays the sheet pager fills pages alike, honours breaks, and gives a row
    // taller than the paper a page of its own instead of failing.
    @Test
    public void pagesSheetsWithoutMappings() {
        PageRWorkSheet sheet = sheet(50, 1, 0);
        // Without a row mapping the sheet is paged by SheetPageGenerator.
        sheet.setRowMappingArray(null);
        pageBefore(sheet, 10);
        sheet.setRowHeight(30, FU.valueOfPix(500, 96));
        SheetPageGenerator pg = new SheetPageGenerator(sheet, paper(200, 410));
        // The 500 px row 30 gets a page to itself, [30,31).
        assertEquals(4, pg.getReportPages().length);
        assertEquals("[0,10) | [10,30) | [30,31) | [31,50)", ranges(pg.get_page_row_ft_LL()));
        assertEquals(4, sheet.generateReportPageSet(paper(200, 410)).size());
        // An empty sheet still gives one page.
        assertEquals(1, new PageRWorkSheet().generateReportPageSet(paper(200, 410)).size());
    }

    // With repeated rows the columns are paged by the repeat rules too: a float in the third of
    // four 100 px columns on 200 px of paper lies 90 px into the second column page.
    @Test
    public void placesFloatsOnRepeatedColumnPages() {
        PageRWorkSheet sheet = sheet(2, 4, 0);
        ReportPageAttr attr = new ReportPageAttr();
        attr.setRepeatHeaderRowFrom(0);
        attr.setRepeatHeaderRowTo(0);
        sheet.getBlock().setReportPageAttr(attr);
        FloatElement flt = new FloatElement("f", "x");
        // x 290 falls in column 2 (200 to 300 px); its column page starts at 200, hence 90 px in.
        flt.setBounds(FU.valueOfPix(290, 96), UNIT.ZERO, FU.valueOfPix(5, 96), FU.valueOfPix(5, 96));
        sheet.addFloatElement(flt);
        assertEquals("[0,2) | [2,4)", ranges(paginate(sheet, 410).get_page_column_ft_LL()));
        assertEquals(90, flt.getLeftDistance_inClippedPage().toPixI(96));
    }
}
