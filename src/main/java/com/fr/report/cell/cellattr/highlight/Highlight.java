package com.fr.report.cell.cellattr.highlight;

import com.fr.report.cell.CellElement;
import com.fr.script.Calculator;
import com.fr.stable.DependenceProvider;

/**
 * A change of a cell made when a condition holds.
 */
public interface Highlight extends DependenceProvider, Cloneable {

    /**
     * Changes the cell when the condition holds for it.
     */
    void execute(CellElement cell, Calculator calculator);

    /**
     * Declared here so callers can copy any highlight through the interface.
     */
    Object clone() throws CloneNotSupportedException;
}
