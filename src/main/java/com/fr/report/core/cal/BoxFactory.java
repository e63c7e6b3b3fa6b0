package com.fr.report.core.cal;

import com.fr.report.cell.TemplateCellElement;

/**
 * Makes the boxes of a computation from the template cells; an actor whose results need cells of
 * another kind has a factory of its own.
 */
public class BoxFactory {

    /**
     * Each call gives a new box; clone failures reach the caller.
     */
    public BoxCE createBox(TemplateCellElement cell) throws CloneNotSupportedException {
        return new BoxCE(cell);
    }
}
