package com.fr.web.core;

import com.fr.main.TemplateWorkBook;

/**
 * The view of a template in the browser, as its sheets are counted and named.
 */
public interface ReportSession {

    /**
     * The number of sheets the view shows.
     */
    int getReportCount();

    /**
     * The name (tab title) of a sheet; a name that starts with "=" is a formula.
     */
    String getReportName(int index);

    /**
     * The template shown.
     */
    TemplateWorkBook getContextBook();

    /**
     * The template as it is defined (its parameter panel and web settings).
     */
    TemplateWorkBook getWorkBookDefine();
}
