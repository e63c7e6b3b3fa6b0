package com.fr.page;

import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

/**
 * A page of a result.
 */
public interface ReportPageProvider {

    /**
     * The page painted at another resolution.
     */
    ReportPageProvider deriveResolution(int resolution);

    /**
     * ReportPage gives the number, grid place, paper size in pixels and the HTML.
     */
    JSONObject toJSONObject(Repository repo) throws Exception;

    /**
     * ReportPage ignores both flags and always returns a raster image.
     */
    Object toImage(boolean isPrint, boolean isSVG);

    /**
     * Null for a sheet that is not a computed grid sheet.
     */
    ReportPageAttrProvider getReportPageAttr();

    /**
     * Adds a part of the sheet to the page, painted after the parts added before.
     */
    void addClippedPage(ClippedPageProvider clipped);

    /**
     * The page's number (from 1) among the pages of its set.
     */
    void setCurrentPageNumber(int pageNumber);

    /**
     * The print settings of the page's sheet.
     */
    ReportSettingsProvider getReportSettings();

    /**
     * The header printed on the page; null when it has none.
     */
    default ReportHFProvider getHeader() {
        return null;
    }

    /**
     * The footer printed on the page; null when it has none.
     */
    default ReportHFProvider getFooter() {
        return null;
    }
}
