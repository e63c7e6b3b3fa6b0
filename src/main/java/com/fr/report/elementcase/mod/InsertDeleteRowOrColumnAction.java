package com.fr.report.elementcase.mod;

import com.fr.page.ReportPageAttrProvider;

/**
 * An insertion or removal of a row or column, which also moves the repeated rows and columns of
 * the page attributes.
 */
public interface InsertDeleteRowOrColumnAction {

    /**
     * Moves the repeated header and footer rows or columns by the same rule as references.
     */
    void mod_pageAttr(ReportPageAttrProvider attr);
}
