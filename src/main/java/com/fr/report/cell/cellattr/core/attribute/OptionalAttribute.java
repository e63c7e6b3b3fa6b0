package com.fr.report.cell.cellattr.core.attribute;

/**
 * An optional attribute of a cell, copied lightly into the kind of result it goes to.
 */
public interface OptionalAttribute {

    /**
     * The copy that a page result keeps.
     */
    OptionalAttribute lightClone4Page();

    /**
     * The copy that a write result keeps.
     */
    OptionalAttribute lightClone4Write();
}
