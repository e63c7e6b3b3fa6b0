package com.fr.report.cell.cellattr.core.group;

/**
 * Groups the rows of a data column by their values: divide mode GROUPING (0) puts neighbouring
 * rows of equal values into one group, LIST (1) gives each row its own.
 */
public class FunctionGrouper implements RecordGrouper, java.io.Serializable {

    public static final int GROUPING = 0;
    public static final int LIST = 1;

    /**
     * A new grouper uses GROUPING; values other than GROUPING and LIST are kept as given.
     */
    private int divideMode = GROUPING;

    public int getDivideMode() {
        return divideMode;
    }

    public void setDivideMode(int divideMode) {
        this.divideMode = divideMode;
    }
}
