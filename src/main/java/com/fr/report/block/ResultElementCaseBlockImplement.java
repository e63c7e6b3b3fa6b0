package com.fr.report.block;

import com.fr.report.cell.CellElementCaseCreator;

/**
 * The grid of a computed sheet, with the template row and column each of its rows and columns
 * comes from (the mapping arrays; null until the computation sets them).
 */
public class ResultElementCaseBlockImplement extends ElementCaseBlockImplement {

    private int[] rowMappingArray;
    private int[] columnMappingArray;

    public ResultElementCaseBlockImplement(CellElementCaseCreator creator) {
        super(creator);
    }

    /**
     * Indexed by result row. Each entry is the template row that row came from. The array is kept
     * as given, not copied.
     */
    public int[] getRowMappingArray() {
        return rowMappingArray;
    }

    public void setRowMappingArray(int[] rowMappingArray) {
        this.rowMappingArray = rowMappingArray;
    }

    /**
     * As the row mapping, by result column.
     */
    public int[] getColumnMappingArray() {
        return columnMappingArray;
    }

    public void setColumnMappingArray(int[] columnMappingArray) {
        this.columnMappingArray = columnMappingArray;
    }
}
