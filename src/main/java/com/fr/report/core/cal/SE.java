package com.fr.report.core.cal;

import com.fr.script.Calculator;
import com.fr.stable.script.ColumnRowRange;

/**
 * STAND-IN for the cell-expansion engine (see PLAN.md): it computes a template sheet into boxes,
 * one or more per template cell. Here it holds only the calculation the boxes are computed in;
 * the expansion, and the boxes a template reference stands for, come with the engine's part
 * (E1), until which resolveColumnRowRange fails.
 */
public class SE {

    public Calculator calculator = Calculator.createCalculator();

    /**
     * The boxes computed from the template cells of the range.
     */
    public BoxCE[] resolveColumnRowRange(ColumnRowRange range) {
        throw new UnsupportedOperationException("The cell-expansion engine has not computed " + range);
    }
}
