package com.fr.page.generator;

import com.fr.base.DynamicUnitList;
import com.fr.cache.list.IntList;
import com.fr.page.PaperSettingProvider;
import com.fr.report.report.ResultECReport;
import com.fr.stable.FT;
import com.fr.stable.unit.UNIT;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Pages a sheet that has no mapping to template rows and columns, so nothing is repeated: each
 * page takes rows (columns) while they fit the paper; a manual break starts a new page, and no
 * page starts inside a span that may not be broken. A row or column larger than the paper gets a
 * page of its own and is cut by the paper's edge.
 */
public class SheetPageGenerator extends PageGenerator {

    private List columnPages;
    private List rowPages;

    public SheetPageGenerator(ResultECReport showReport, PaperSettingProvider setting) {
        super(showReport, setting);
    }

    protected void calcPageCount(int rowCount, int columnCount, UNIT paperPaintHeight, UNIT paperPaintWidth) {
        IntList breakColumns = new IntList(), breakRows = new IntList();
        IntList cannotBreakRows = new IntList(), cannotBreakColumns = new IntList();
        collectBreaks(breakColumns, breakRows, cannotBreakRows, cannotBreakColumns);
        columnPages = split(columnWidthList, columnCount, paperPaintWidth.toFU(), breakColumns, cannotBreakColumns);
        rowPages = split(rowHeightList, rowCount, paperPaintHeight.toFU(), breakRows, cannotBreakRows);
        pageCount = columnPages.size() * rowPages.size();
    }

    private static List split(DynamicUnitList sizes, int count, long paper, IntList breaks, IntList cannotBreak) {
        List pages = new ArrayList();
        int from = 0;
        long used = 0;
        for (int i = 0; i < count; i++) {
            long size = sizes.get(i).toFU();
            // A page is closed only once it holds a row, never inside an unbreakable span, and
            // only on overflow or a manual break. For example, paper 100 with sizes 60, 50 and 120
            // gives [0,1), [1,2) and [2,3), and the last is cut.
            if (i > from && !cannotBreak.contain(i) && (used + size > paper || breaks.contain(i))) {
                // The end is exclusive: i itself starts the next page.
                pages.add(Collections.singletonList(new FT(from, i)));
                from = i;
                used = 0;
            }
            used += size;
        }
        // The last page. A count of 0 still gives one empty entry, so there is always one page row
        // or column.
        pages.add(count > from ? Collections.singletonList(new FT(from, count)) : Collections.emptyList());
        return pages;
    }

    protected List get_page_column_ft_LL() {
        return columnPages;
    }

    protected List get_page_row_ft_LL() {
        return rowPages;
    }
}
