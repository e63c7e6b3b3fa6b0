package com.fr.report.cell.cellattr.highlight;

import com.fr.report.cell.CellElement;
import com.fr.script.Calculator;

/**
 * What a highlight does to its cell.
 */
public interface HighlightAction extends Cloneable {

    /**
     * Makes the change on the cell.
     */
    void action(CellElement cell, Calculator calculator);

    /**
     * Declared here so a highlight can copy its actions through the interface.
     */
    Object clone() throws CloneNotSupportedException;
}
