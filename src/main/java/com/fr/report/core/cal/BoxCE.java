package com.fr.report.core.cal;

import com.fr.report.cell.DefaultPageCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;

/**
 * A box: a cell of a computed sheet made from a template cell, which keeps how that cell expands.
 */
public class BoxCE extends DefaultPageCellElement {

    private CellExpandAttr cellExpandAttr;

    public CellExpandAttr getCellExpandAttr() {
        return cellExpandAttr;
    }
}
