/*
 * Splits each sheet into its page set and hands the Excel exporter one sheet per page, in page
 * order, each wrapping that page.
 */
package com.fr.io.exporter;

import com.fr.io.core.ExporterUtils;
import com.fr.io.core.PageToSheetExcelExporterReport;
import com.fr.page.PageSetProvider;
import com.fr.report.report.ResultECReport;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes each page of each sheet as a sheet of its own.
 */
public class PageToSheetExcelExporter extends ExcelExporter {

    /**
     * A sheet with no pages yields an empty list and so adds no sheet.
     */
    protected List<ResultECReport> sheetsOf(ResultECReport report) {
        PageSetProvider pages = ExporterUtils.pageSet(report);
        List<ResultECReport> sheets = new ArrayList<ResultECReport>();
        for (int i = 0; i < pages.size(); i++) {
            sheets.add(new PageToSheetExcelExporterReport(pages.getPage(i)));
        }
        return sheets;
    }
}
