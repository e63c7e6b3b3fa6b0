package com.fr.report.core.cal;

import com.fr.report.cell.TemplateCellElement;
import com.fr.stable.ColumnRow;

import java.util.ArrayList;
import java.util.List;

/**
 * A template cell as the computation expands it: the cell its boxes come from and the parents
 * (left, up) it expands under.
 */
public class BE {

    private final TemplateCellElement ce_from;
    PE leftPE;
    PE upPE;

    public BE(TemplateCellElement ce_from) {
        this.ce_from = ce_from;
    }

    public TemplateCellElement get_ce_from() {
        return ce_from;
    }

    /**
     * The left parent; null when the cell has none.
     */
    public PE getLeftPE() {
        return leftPE;
    }

    /**
     * The up parent; null when the cell has none.
     */
    public PE getUpPE() {
        return upPE;
    }

    /**
     * This and its left parents, the nearest first.
     */
    public List<BE> leftAncestors() {
        List<BE> chain = new ArrayList<BE>();
        // Stops at the first BE met twice, so a loop of left parents ends the list instead of
        // running forever; this BE is always first.
        for (BE be = this; be != null && !chain.contains(be); be = be.leftPE == null ? null : be.leftPE.getBE()) {
            chain.add(be);
        }
        return chain;
    }

    /**
     * A new ColumnRow of the template cell's place, not of where its boxes were placed.
     */
    public ColumnRow getColumnRowFrom() {
        return ColumnRow.valueOf(ce_from.getColumn(), ce_from.getRow());
    }
}
