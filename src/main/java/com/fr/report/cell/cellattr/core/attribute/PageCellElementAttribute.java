package com.fr.report.cell.cellattr.core.attribute;

/**
 * The optional attributes of the cells of a page result.
 */
public enum PageCellElementAttribute implements CellElementAttribute {
    /**
     * Unlike the write result's attributes, there is no WIDGET, because a page result takes no
     * input.
     */
    NAMEHYPERLINKGROUP, CELLGUIATTR
}
