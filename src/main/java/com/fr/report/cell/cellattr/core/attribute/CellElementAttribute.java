package com.fr.report.cell.cellattr.core.attribute;

/**
 * Names an optional attribute of a cell (its hyperlinks, GUI attributes, widget) in the kind of
 * result it goes to.
 */
public interface CellElementAttribute {
}
