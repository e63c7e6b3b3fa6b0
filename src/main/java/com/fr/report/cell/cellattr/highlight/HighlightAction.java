package com.fr.report.cell.cellattr.highlight;

/**
 * What a highlight does to its cell.
 */
public interface HighlightAction extends Cloneable {

    Object clone() throws CloneNotSupportedException;
}
