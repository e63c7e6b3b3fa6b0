/*
 * Replaces the cell's value with what the present makes of it, computed with the calculator; a
 * null present leaves the cell unchanged. clone copies the present, and equals compares presents,
 * treating two nulls as equal.
 */
package com.fr.report.cell.cellattr.highlight;

import com.fr.base.present.Present;
import com.fr.general.ComparatorUtils;
import com.fr.report.cell.CellElement;
import com.fr.script.Calculator;

import java.io.Serializable;

/**
 * Shows the cell's value through another present.
 */
public class PresentHighlightAction implements HighlightAction, Serializable {

    private Present present;

    public PresentHighlightAction(Present present) {
        this.present = present;
    }

    public Present getPresent() {
        return present;
    }

    /**
     * The cell shows its value through the present.
     */
    public void action(CellElement cell, Calculator calculator) {
        if (present != null) {
            // The cell's value is overwritten, so an action run after this one sees the presented
            // value, not the original.
            cell.setValue(present.present(cell.getValue(), calculator));
        }
    }

    public Object clone() throws CloneNotSupportedException {
        PresentHighlightAction cloned = (PresentHighlightAction) super.clone();
        if (present != null) {
            // The present is cloned so the copy and the original don't share it.
            cloned.present = (Present) present.clone();
        }
        return cloned;
    }

    public boolean equals(Object o) {
        return o instanceof PresentHighlightAction && ComparatorUtils.equals(((PresentHighlightAction) o).present, present);
    }

    public int hashCode() {
        // 0 for a null present matches equals, which treats two null presents as equal.
        return present == null ? 0 : present.hashCode();
    }
}
