package com.fr.report.core.namespace;

import com.fr.base.Formula;
import com.fr.general.FArray;
import com.fr.report.cell.CellElement;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.report.Report;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;

import java.util.function.Function;

/**
 * Cell references of a formula as the values of the cells of the calculator's sheet (its
 * Report.class attribute) where they are now: a cell its value (a formula its result), a range
 * an array of the values of the cells in it.
 */
public class SimpleCellValueNameSpace extends AbstractNameSpace {

    private static final SimpleCellValueNameSpace INSTANCE = new SimpleCellValueNameSpace();

    private SimpleCellValueNameSpace() {
    }

    public static SimpleCellValueNameSpace getInstance() {
        return INSTANCE;
    }

    public Object getVariable(Object var, CalculatorProvider calculator) {
        Object report = calculator.getAttribute(Report.class);
        // Only cell references are resolved, and only when the calculator's Report.class attribute
        // is an element case; anything else gives null.
        if (!(var instanceof ColumnRowRange) || !(report instanceof ElementCase)) {
            return null;
        }
        return cellValues((ElementCase) report, (ColumnRowRange) var, SimpleCellValueNameSpace::value);
    }

    /**
     * What a range names in the grid: the value of its cell, or an array of the values of the
     * cells that start in it, each value given by the function.
     */
    public static Object cellValues(ElementCase ec, ColumnRowRange range, Function<CellElement, Object> value) {
        ColumnRow from = range.getFrom().getTargetColumnRow();
        // A single cell gives its value, or null when no cell is there.
        if (range.getTo() == null) {
            return value.apply(ec.getCellElement(from.column, from.row));
        }
        ColumnRow to = range.getTo().getTargetColumnRow();
        FArray<Object> array = new FArray<Object>();
        // Bounds are ordered, so C3:A1 covers the same cells as A1:C3; rows run outermost, so
        // A1:B2 gives A1, B1, A2, B2.
        for (int r = Math.min(from.row, to.row); r <= Math.max(from.row, to.row); r++) {
            for (int c = Math.min(from.column, to.column); c <= Math.max(from.column, to.column); c++) {
                CellElement cell = ec.getCellElement(c, r);
                // A merged cell is found at every position it covers but is counted only at its
                // own origin, so it appears once; empty positions are skipped, so the array can be
                // shorter than the area.
                if (cell != null && cell.getColumn() == c && cell.getRow() == r) {
                    array.add(value.apply(cell));
                }
            }
        }
        return array;
    }

    private static Object value(CellElement cell) {
        Object v = cell == null ? null : cell.getValue();
        // A formula gives the result it already holds; it is not evaluated here.
        return v instanceof Formula ? ((Formula) v).getResult() : v;
    }
}
