package com.fr.page;

/**
 * Cuts a result into pages.
 */
public interface PageGeneratorProvider {

    /**
     * The pages in page-number order. PageGenerator makes them over, then down.
     */
    ReportPageProvider[] getReportPages();
}
