package com.fr.report.cell;

/**
 * The cell of a page result.
 */
public class DefaultPageCellElement extends AbstractCellElement implements ResultCellElement {

    public DefaultPageCellElement() {
    }

    public DefaultPageCellElement(int column, int row, int columnSpan, int rowSpan, Object value) {
        super(column, row, columnSpan, rowSpan, value);
    }
}
