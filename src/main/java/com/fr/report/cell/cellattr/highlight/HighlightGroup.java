/*
 * Runs an ordered list of highlights on one cell. Each highlight tests its own condition, so a
 * later one sees the cell as earlier ones left it, and its changes win. dependence merges the
 * names of all highlights into one list with no duplicates. clone copies each highlight, and
 * equals compares the lists in order.
 */
package com.fr.report.cell.cellattr.highlight;

import com.fr.report.cell.CellElement;
import com.fr.script.Calculator;
import com.fr.stable.script.CalculatorProvider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The highlights of a cell: each changes the cell when its condition holds.
 */
public class HighlightGroup implements Cloneable, Serializable {

    private List<Highlight> highlights = new ArrayList<Highlight>();

    public HighlightGroup(Highlight[] highlights) {
        // The array's elements are copied into this group's list; a null array throws
        // NullPointerException.
        this.highlights.addAll(Arrays.asList(highlights));
    }

    public int size() {
        return highlights.size();
    }

    public Highlight getHighlight(int index) {
        return highlights.get(index);
    }

    /**
     * Changes the cell by each highlight whose condition holds for it, in order.
     */
    public void execute(CellElement cell, Calculator calculator) {
        for (Highlight h : highlights) {
            // No highlight stops the loop, so every highlight gets its turn whether or not earlier
            // conditions held.
            h.execute(cell, calculator);
        }
    }

    /**
     * The names the conditions of the highlights depend on.
     */
    public String[] dependence(CalculatorProvider calculator) {
        // A LinkedHashSet drops repeated names and keeps first-seen order: highlights depending on
        // [A, B] and [B, C] give [A, B, C].
        Set<String> names = new LinkedHashSet<String>();
        for (Highlight h : highlights) {
            names.addAll(Arrays.asList(h.dependence(calculator)));
        }
        return names.toArray(new String[names.size()]);
    }

    public Object clone() throws CloneNotSupportedException {
        HighlightGroup cloned = (HighlightGroup) super.clone();
        // A new list of cloned highlights, so the copy and the original don't share highlights.
        cloned.highlights = new ArrayList<Highlight>();
        for (Highlight h : highlights) {
            cloned.highlights.add((Highlight) h.clone());
        }
        return cloned;
    }

    public boolean equals(Object o) {
        return o instanceof HighlightGroup && ((HighlightGroup) o).highlights.equals(highlights);
    }

    public int hashCode() {
        // Hashing the list matches equals, which compares the same list.
        return highlights.hashCode();
    }
}
