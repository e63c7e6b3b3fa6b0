package com.fr.report.core.utils;

import com.fr.base.Formula;
import com.fr.general.FRLogger;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.UtilEvalError;

/**
 * Helpers for computing formulas.
 */
public class ScriptUtils {

    private ScriptUtils() {
    }

    /**
     * The value of the formula computed as if it stood in the given cell; null (logged) when it
     * can't be computed.
     */
    public static Object executeNormalFormula(Calculator calculator, Formula formula, ColumnRow columnRow) {
        // The former cell is put back in finally. A failing formula, or one computed from within
        // another cell's formula, leaves the calculation on the cell it had.
        Object old = calculator.getAttribute(ColumnRow.class);
        calculator.setAttribute(ColumnRow.class, columnRow);
        try {
            // Only UtilEvalError is turned into null. Any other exception propagates, after the
            // cell is restored.
            return calculator.eval(formula);
        } catch (UtilEvalError e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return null;
        } finally {
            calculator.setAttribute(ColumnRow.class, old);
        }
    }
}
