package com.fr.io.core;

import com.fr.base.Formula;
import com.fr.page.ClippedPageProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.ReportPage;
import com.fr.page.ReportPageProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.core.ActiveReport;
import com.fr.report.core.ReportUtils;
import com.fr.report.report.ResultECReport;
import com.fr.report.report.ResultReport;

import java.util.List;

/**
 * Helpers of the exporters.
 */
public class ExporterUtils {

    private ExporterUtils() {
    }

    /**
     * The grid part of a page that an export reads as a sheet: the page's only part; null when
     * the page is not made of exactly one.
     */
    public static ClippedPageProvider support(ReportPageProvider page) {
        // A page other than a ReportPage has no grid part to read.
        if (!(page instanceof ReportPage)) {
            return null;
        }
        List<ClippedPageProvider> parts = ((ReportPage) page).getClippedPages();
        // No parts or several give null, so callers must handle a page that makes no sheet.
        return parts.size() == 1 ? parts.get(0) : null;
    }

    /**
     * The pages of a computed sheet on its paper (the default one when it has none); no pages
     * for a sheet that is no grid.
     */
    public static PageSetProvider pageSet(ResultReport report) {
        if (!(report instanceof ResultECReport)) {
            return PageSetProvider.EMPTY_PAGE;
        }
        // Each call lays the pages out again; keep the result if it is used more than once.
        return ((ResultECReport) report).generateReportPageSet(ReportUtils.getReportSettings(report).getPaperSetting());
    }

    /**
     * The grid an export reads of a computed sheet: the sheet itself, or, for a sheet computed
     * page by page (a layer report, which holds no grid), its pages joined again.
     */
    public static ResultECReport grid(ResultECReport report) {
        if (report instanceof ActiveReport) {
            // A new joined report on each call; read its cells before its sizes, as that class
            // requires.
            return new PageSetExcelReport(pageSet(report).traverse4Export(), report.getReportSettings());
        }
        return report;
    }

    /**
     * The value a cell shows, a formula giving its result.
     */
    public static Object showValue(CellElement cell) {
        Object value = cell.getShowValue();
        // A cell holding a formula shows its computed result, not the formula.
        return value instanceof Formula ? ((Formula) value).getResult() : value;
    }
}
