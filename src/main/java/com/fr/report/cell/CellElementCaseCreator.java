package com.fr.report.cell;

/**
 * Makes the cells of a kind of grid.
 */
public interface CellElementCaseCreator {

    /**
     * Used by a grid's block to make cells of that grid's kind.
     */
    CellElement createDefaultCellElementCase();
}
