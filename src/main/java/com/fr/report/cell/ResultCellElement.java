package com.fr.report.cell;

/**
 * A cell of a computed result.
 */
public interface ResultCellElement extends CellElement {
}
