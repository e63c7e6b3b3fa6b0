package com.fr.web.output.html;

import com.fr.page.ReportPageProvider;
import com.fr.stable.ColumnRow;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.output.html.chwriter.PageCellWriter;

/**
 * Writes a page as HTML: its cells as a table through a cell writer, frozen at a cell, with or
 * without its header and footer. The HTML of pages comes with the page view (web part); until
 * then out fails.
 */
public class HTMLOutlet {

    private final ReportPageProvider page;
    private final PageCellWriter cellWriter;
    private final Repository repo;
    private ColumnRow frozenColumnRow;
    private boolean showHeaderAndFooter;

    public HTMLOutlet(ReportPageProvider page, PageCellWriter cellWriter, Repository repo) {
        this.page = page;
        this.cellWriter = cellWriter;
        this.repo = repo;
    }

    public void setFrozenColumnRow(ColumnRow frozenColumnRow) {
        this.frozenColumnRow = frozenColumnRow;
    }

    public void setShowHeaderAndFooter(boolean showHeaderAndFooter) {
        this.showHeaderAndFooter = showHeaderAndFooter;
    }

    public void out(Tag tag) {
        throw new UnsupportedOperationException("The HTML of pages is written by the page view");
    }
}
