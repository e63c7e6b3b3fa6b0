package com.fr.io.core;

import com.fr.page.ClippedPageProvider;
import com.fr.page.ReportPage;
import com.fr.page.ReportPageProvider;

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
        if (!(page instanceof ReportPage)) {
            return null;
        }
        List<ClippedPageProvider> parts = ((ReportPage) page).getClippedPages();
        return parts.size() == 1 ? parts.get(0) : null;
    }
}
