/*
 * A single shared creator that hands a page result a new, empty DefaultPageCellElement on each
 * call.
 */
package com.fr.report.cell;

/**
 * Makes the cells of a page result: DefaultPageCellElement.
 */
public class PageCellCaseCreator implements CellElementCaseCreator {

    /**
     * Built when the class loads; the private constructor keeps it the only instance.
     */
    private static final PageCellCaseCreator INSTANCE = new PageCellCaseCreator();

    private PageCellCaseCreator() {
    }

    public static PageCellCaseCreator getInstance() {
        return INSTANCE;
    }

    public CellElement createDefaultCellElementCase() {
        return new DefaultPageCellElement();
    }
}
