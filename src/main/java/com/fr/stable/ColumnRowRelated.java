package com.fr.stable;

/**
 * Something that refers to cells.
 */
public interface ColumnRowRelated {

    /**
     * The cells referred to, as 0-based ColumnRow positions.
     */
    ColumnRow[] getRelatedColumnRows();
}
