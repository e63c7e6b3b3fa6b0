package com.fr.io.exporter;

import com.fr.io.core.ExporterUtils;
import com.fr.io.core.PageSetExcelReport;
import com.fr.report.report.ResultECReport;

import java.util.Collections;
import java.util.List;

/**
 * Writes each sheet as its pages joined again, with page breaks where the pages end.
 */
public class PageExcelExporter extends ExcelExporter {

    /**
     * One sheet per report: its pages joined again, keeping the report's settings.
     */
    protected List<ResultECReport> sheetsOf(ResultECReport report) {
        return Collections.<ResultECReport>singletonList(new PageSetExcelReport(ExporterUtils.pageSet(report), report.getReportSettings()));
    }
}
