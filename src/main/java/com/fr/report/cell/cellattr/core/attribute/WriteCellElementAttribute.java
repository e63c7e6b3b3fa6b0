package com.fr.report.cell.cellattr.core.attribute;

/**
 * The attributes that a cell of a write result keeps: its hyperlinks, its GUI attributes and its
 * widget.
 */
public enum WriteCellElementAttribute implements CellElementAttribute {
    /**
     * WIDGET is kept here alone, because only a write result takes input.
     */
    NAMEHYPERLINKGROUP, CELLGUIATTR, WIDGET
}
