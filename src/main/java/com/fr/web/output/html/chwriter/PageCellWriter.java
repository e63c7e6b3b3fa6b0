package com.fr.web.output.html.chwriter;

import com.fr.page.ReportSettingsProvider;
import com.fr.stable.web.Repository;

/**
 * Writes the cells of a page as HTML table cells, for a sheet of a view; the writing itself
 * comes with the page view (web part).
 */
public class PageCellWriter {

    private final Repository repo;
    private final int reportIndex;
    private final ReportSettingsProvider reportSettings;
    private final boolean hasSubmit;
    private boolean quickModel;

    public PageCellWriter(Repository repo, int reportIndex, ReportSettingsProvider reportSettings, boolean hasSubmit) {
        this.repo = repo;
        this.reportIndex = reportIndex;
        this.reportSettings = reportSettings;
        this.hasSubmit = hasSubmit;
    }

    /**
     * Whether the browser is in quirks mode, which sizes cells differently.
     */
    public void setQuickModel(boolean quickModel) {
        this.quickModel = quickModel;
    }
}
