package com.fr.io.core;

import com.fr.base.DynamicUnitList;
import com.fr.page.PageSetProvider;
import com.fr.page.ReportPage;
import com.fr.page.ReportPageAttrProvider;
import com.fr.page.ReportPageProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.report.ResultECReport;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNITConstants;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The pages of a sheet joined again into one sheet, each page in its place in the grid of the
 * pages, with page breaks after the last row and column of each page. Read it by its cell
 * iterator first: the sizes are those the iteration found.
 */
public class PageSetExcelReport extends ExcelReport {

    // [page row][page column]
    private final ReportPageProvider[][] grid;
    private final ReportSettingsProvider settings;

    public PageSetExcelReport(PageSetProvider pageSet, ReportSettingsProvider settings) {
        this.settings = settings;
        // Sizes start at the defaults and are set as the cell iterator reads the pages.
        columnWidthList = new DynamicUnitList(UNITConstants.DEFAULT_COL_WIDTH);
        rowHeightList = new DynamicUnitList(UNITConstants.DEFAULT_ROW_HEIGHT);
        List<ReportPageProvider> pages = new ArrayList<ReportPageProvider>();
        // Each "row,column" place seen so far; a place seen twice turns placing off.
        Set<String> places = new HashSet<String>();
        // Pages that say distinct places in the grid of pages go there; others (a layer report's,
        // which all say the first place) are joined one under another, in order.
        boolean placed = true;
        // At least one column even with no pages; rows stay 0, giving an empty grid.
        int columns = 1;
        int rows = 0;
        for (int i = 0; i < pageSet.size(); i++) {
            ReportPageProvider page = pageSet.getPage(i);
            pages.add(page);
            // One page that is not a ReportPage, or one repeated place, stacks all pages.
            placed &= page instanceof ReportPage && places.add(((ReportPage) page).getPageRowIndex() + "," + ((ReportPage) page).getPageColumnIndex());
            if (page instanceof ReportPage) {
                // The grid is as big as the highest indexes: pages at (0,0), (0,1) and (1,0) give
                // 2 by 2, with (1,1) left null.
                columns = Math.max(columns, ((ReportPage) page).getPageColumnIndex() + 1);
                rows = Math.max(rows, ((ReportPage) page).getPageRowIndex() + 1);
            }
        }
        if (!placed) {
            columns = 1;
            rows = pages.size();
        }
        grid = new ReportPageProvider[rows][columns];
        for (int i = 0; i < pages.size(); i++) {
            ReportPageProvider page = pages.get(i);
            if (placed) {
                // Placing is on only when every page is a ReportPage, so the casts hold.
                grid[((ReportPage) page).getPageRowIndex()][((ReportPage) page).getPageColumnIndex()] = page;
            } else {
                grid[i][0] = page;
            }
        }
    }

    public Iterator cellIterator() {
        // A new iterator on each call; each pass reads the pages again.
        return new PageCellIterator();
    }

    public FU getColumnWidth(int column) {
        return columnWidthList.get(column);
    }

    public FU getRowHeight(int row) {
        return rowHeightList.get(row);
    }

    public ReportSettingsProvider getReportSettings() {
        return settings;
    }

    /**
     * Nothing repeats on the joined pages.
     */
    public ReportPageAttrProvider getReportPageAttr() {
        return null;
    }

    private class PageCellIterator extends ExcelCellIterator {

        PageCellIterator() {
            init();
        }

        protected int initial_x_checklast_size() {
            // All rows of the array have the same length, so the first row's gives the number of
            // page columns.
            return grid.length == 0 ? 0 : grid[0].length;
        }

        protected void initial_varibles_by_constructor() {
            maxY = grid.length - 1;
            // -1 when there are no page rows, so nothing is iterated.
            maxX = grid.length == 0 ? -1 : grid[0].length - 1;
        }

        protected void findNext() {
            // Cleared first so that when no page row yields a cell, next stays null and the
            // iteration ends.
            next = null;
            for (; current_page_y <= maxY; current_page_y++) {
                // Returns at the first cell found, leaving current_page_y on that row so the next
                // call goes on from there.
                if (iteratePageArray(grid[current_page_y], 0, false, maxX, maxY)) {
                    return;
                }
            }
        }
    }
}
