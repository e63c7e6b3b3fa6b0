/*
 * Sets the cell's value to a fixed value, or, when the value is a Formula, to that formula's
 * result computed with the calculator. The formula sees $$$ as the cell's current value, so it can
 * build on it. An evaluation error is logged and the cell keeps its value.
 */
package com.fr.report.cell.cellattr.highlight;

import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.report.cell.CellElement;
import com.fr.script.Calculator;
import com.fr.stable.UtilEvalError;

import java.io.Serializable;

/**
 * Shows another value (a formula possibly) in the cell.
 */
public class ValueHighlightAction implements HighlightAction, Serializable {

    private Object value;

    public ValueHighlightAction(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    /**
     * The cell takes the value, a formula computed ($$$ being the cell's value).
     */
    public void action(CellElement cell, Calculator calculator) {
        if (value instanceof com.fr.base.Formula) {
            // $$$ is set again here because an earlier action may have changed the cell since the
            // highlight set it.
            calculator.set("$$$", cell.getValue());
            try {
                cell.setValue(calculator.eval((com.fr.base.Formula) value));
            } catch (UtilEvalError e) {
                // The error is logged, not thrown, so the cell keeps its value and the remaining
                // actions still run.
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        } else {
            // Any value that is not a Formula, null included, is stored as it is.
            cell.setValue(value);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        ValueHighlightAction cloned = (ValueHighlightAction) super.clone();
        // Only a formula is cloned; any other value is shared between the copy and the original.
        if (value instanceof com.fr.base.Formula) {
            cloned.value = ((com.fr.base.Formula) value).clone();
        }
        return cloned;
    }

    public boolean equals(Object o) {
        return o instanceof ValueHighlightAction && ComparatorUtils.equals(((ValueHighlightAction) o).value, value);
    }

    public int hashCode() {
        return value == null ? 0 : value.hashCode();
    }
}
