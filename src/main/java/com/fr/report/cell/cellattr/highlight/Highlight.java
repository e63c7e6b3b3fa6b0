package com.fr.report.cell.cellattr.highlight;

import com.fr.stable.DependenceProvider;

/**
 * A change of a cell made when a condition holds.
 */
public interface Highlight extends DependenceProvider, Cloneable {

    Object clone() throws CloneNotSupportedException;
}
