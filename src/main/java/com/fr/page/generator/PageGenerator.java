package com.fr.page.generator;

import com.fr.base.DynamicUnitList;
import com.fr.cache.list.IntList;
import com.fr.page.ClippedECPage;
import com.fr.page.PageGeneratorProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportPage;
import com.fr.page.ReportPageProvider;
import com.fr.report.ReportHelper;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.cellattr.CellPageAttr;
import com.fr.report.report.ResultECReport;
import com.fr.stable.FT;
import com.fr.stable.unit.UNIT;

import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

/**
 * Cuts a computed sheet into pages of a paper. A subclass splits the rows and the columns
 * (calcPageCount) and gives, for each page row and page column, the ranges of result rows or
 * columns shown on it; the pages are then made over, then down: all the pages of the first
 * page row from left to right, then those of the next.
 */
public abstract class PageGenerator implements PageGeneratorProvider {

    protected ResultECReport showReport;
    protected PaperSettingProvider paperSetting;
    protected DynamicUnitList columnWidthList;
    protected DynamicUnitList rowHeightList;
    /**
     * Set by calcPageCount, so it stays 0 until getReportPages has run.
     */
    protected int pageCount;

    public PageGenerator(ResultECReport showReport, PaperSettingProvider paperSetting) {
        this.showReport = showReport;
        this.paperSetting = paperSetting;
        this.columnWidthList = ReportHelper.createColumnWidthList(showReport);
        this.rowHeightList = ReportHelper.createRowHeightList(showReport);
    }

    /**
     * Splits the rows and columns into pages against the paintable size of the paper and sets
     * pageCount.
     */
    protected abstract void calcPageCount(int rowCount, int columnCount, UNIT paperPaintHeight, UNIT paperPaintWidth);

    /**
     * For each page column, the list of FT ranges of the columns shown on it, in order.
     */
    protected abstract List get_page_column_ft_LL();

    /**
     * For each page row, the list of FT ranges of the rows shown on it, in order.
     */
    protected abstract List get_page_row_ft_LL();

    /**
     * Collects the manual breaks of the cells' page attributes (the index a new page starts at;
     * never 0) and the rows and columns inside the spans of cells that may not be broken (no page
     * may start at them), each list ascending and without repeats.
     */
    protected void collectBreaks(IntList breakColumns, IntList breakRows, IntList cannotBreakRows, IntList cannotBreakColumns) {
        // Sorted sets keep each list ascending and drop the repeats that overlapping cells give.
        TreeSet<Integer> bc = new TreeSet<Integer>(), br = new TreeSet<Integer>();
        TreeSet<Integer> nr = new TreeSet<Integer>(), nc = new TreeSet<Integer>();
        for (Iterator it = showReport.cellIterator(); it.hasNext(); ) {
            CellElement cell = (CellElement) it.next();
            CellPageAttr attr = cell.getCellPageAttr();
            if (attr == null) {
                continue;
            }
            int c = cell.getColumn(), r = cell.getRow(), cs = cell.getColumnSpan(), rs = cell.getRowSpan();
            // A break after a cell falls on the index past its span. For example, a cell at row 3
            // with span 2 breaks at row 5.
            addIf(br, attr.isPageBeforeRow(), r);
            addIf(br, attr.isPageAfterRow(), r + rs);
            addIf(bc, attr.isPageBeforeColumn(), c);
            addIf(bc, attr.isPageAfterColumn(), c + cs);
            // Marks the inner rows and columns of an unbreakable span, from offset 1, so its first
            // row may still start a page. A cell at row 3 with span 3 marks rows 4 and 5.
            for (int i = 1; !attr.isCanBreakOnPaginate() && i < Math.max(rs, cs); i++) {
                addIf(nr, i < rs, r + i);
                addIf(nc, i < cs, c + i);
            }
        }
        fill(breakColumns, bc);
        fill(breakRows, br);
        fill(cannotBreakRows, nr);
        fill(cannotBreakColumns, nc);
    }

    private static void addIf(TreeSet<Integer> set, boolean add, int index) {
        // Index 0 is dropped, since a page always starts there and a break at 0 would mean
        // nothing.
        if (add && index > 0) {
            set.add(Integer.valueOf(index));
        }
    }

    private static void fill(IntList list, TreeSet<Integer> set) {
        for (Integer i : set) {
            list.add(i.intValue());
        }
    }

    public ReportPageProvider[] getReportPages() {
        UNIT[] paint = ReportHelper.getPaperPaintWidthAndHeight(paperSetting);
        // Rows come before columns and height before width. The paint array holds width, then
        // height.
        calcPageCount(showReport.getRowCount(), showReport.getColumnCount(), paint[1], paint[0]);
        List columns = get_page_column_ft_LL();
        List rows = get_page_row_ft_LL();
        // One page for each pair of page row and page column. An empty list on either side gives
        // no pages.
        ReportPageProvider[] pages = new ReportPageProvider[rows.size() * columns.size()];
        for (int y = 0, n = 0; y < rows.size(); y++) {
            for (int x = 0; x < columns.size(); x++, n++) {
                // Numbers count from 1 in over-then-down order. x and y are the page's place in
                // the grid.
                ReportPage page = new ReportPage(showReport, n + 1, x, y);
                // pages.length is the total number of pages.
                page.addClippedPage(new ClippedECPage(showReport, showReport, pages.length, paperSetting,
                        toArray((List) rows.get(y)), toArray((List) columns.get(x)), x, y));
                pages[n] = page;
            }
        }
        return pages;
    }

    private static FT[] toArray(List fts) {
        // Every element must be an FT, or toArray throws ArrayStoreException.
        return (FT[]) fts.toArray(new FT[fts.size()]);
    }
}
