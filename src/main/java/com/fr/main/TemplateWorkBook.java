package com.fr.main;

import com.fr.main.parameter.ReportParameterAttr;
import com.fr.data.TableDataSource;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.report.TemplateReport;
import com.fr.stable.Actor;
import com.fr.web.attr.ReportWebAttr;

import java.util.Map;

/**
 * The workbook of a template; its data sets are found in it.
 */
public interface TemplateWorkBook extends FineBook, TableDataSource {

    /**
     * The sheet at the index counting from 0; getReport returns the same sheet.
     */
    TemplateReport getTemplateReport(int index);

    /**
     * The sheet at the index: the same as getTemplateReport.
     */
    TemplateReport getReport(int index);

    /**
     * The template's own web attributes; null when it has none.
     */
    ReportWebAttr getReportWebAttr();

    /**
     * The template's parameter panel; null when it has none.
     */
    ReportParameterAttr getReportParameterAttr();

    /**
     * Computes the template with the parameters, in the actor's way.
     */
    ResultWorkBook execute(Map parameterMap, Actor actor);
}
