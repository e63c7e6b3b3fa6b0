package com.fr.main;

import com.fr.report.report.TemplateReport;

/**
 * The workbook of a template.
 */
public interface TemplateWorkBook extends FineBook {

    TemplateReport getTemplateReport(int index);
}
