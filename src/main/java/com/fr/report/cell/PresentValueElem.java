package com.fr.report.cell;

/**
 * A cell that keeps the value its present shows beside its own value.
 */
public interface PresentValueElem {

    /**
     * WriteCellElement.getShowValue prefers this value over the cell's own when it is not null.
     */
    void setPresentValue(Object presentValue);
}
