package com.fr.report.cell;

import com.fr.report.cell.cellattr.CellExpandAttr;

/**
 * A cell whose expansion can be set.
 */
public interface ExpandAttrElem {

    /**
     * Null when the cell does not expand, as CellElement.getCellExpandAttr.
     */
    CellExpandAttr getCellExpandAttr();

    void setCellExpandAttr(CellExpandAttr attr);
}
