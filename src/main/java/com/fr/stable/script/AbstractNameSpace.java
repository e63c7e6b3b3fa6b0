package com.fr.stable.script;

import com.fr.stable.ColumnRow;

/**
 * Base of the name spaces.
 */
public abstract class AbstractNameSpace implements NameSpace {

    /**
     * The cells that a reference stands for at the calculation's current cell, where this name
     * space places the cells of a computed sheet; null when it places none.
     */
    public ColumnRow[] locate(ColumnRowRange range, CalculatorProvider calculator) {
        // Name spaces that place no cells keep this default.
        return null;
    }
}
