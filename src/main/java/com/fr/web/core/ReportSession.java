package com.fr.web.core;

/**
 * The view of a template in the browser, as its sheets are counted.
 */
public interface ReportSession {

    /**
     * The number of sheets the view shows.
     */
    int getReportCount();
}
