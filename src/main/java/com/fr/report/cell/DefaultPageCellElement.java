package com.fr.report.cell;

/**
 * The cell of a page result.
 */
public class DefaultPageCellElement extends AbstractCellElement implements ResultCellElement {

    public DefaultPageCellElement() {
    }
}
