package com.fr.report.cell.cellattr.highlight;

import com.fr.general.ComparatorUtils;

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

    public Object clone() throws CloneNotSupportedException {
        ValueHighlightAction cloned = (ValueHighlightAction) super.clone();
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
