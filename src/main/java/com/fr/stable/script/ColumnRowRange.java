/*
 * Pairs a start literal with an optional end literal, where a null end means a single cell, as
 * columnRow2Range builds. Equality and hashing treat a null end as its own case, so a single-cell
 * "A1" and the range "A1:A1" are different ranges.
 */
package com.fr.stable.script;

import com.fr.stable.ColumnRow;

/**
 * A cell reference (to is null) or a range of cells from one corner to the other.
 */
public class ColumnRowRange {

    private final ColumnRowLiteral from;
    private final ColumnRowLiteral to;

    public ColumnRowRange(ColumnRowLiteral from, ColumnRowLiteral to) {
        this.from = from;
        this.to = to;
    }

    public static ColumnRowRange columnRow2Range(ColumnRow cr) {
        return new ColumnRowRange(new ColumnRowLiteral(cr), null);
    }

    public ColumnRowLiteral getFrom() {
        return from;
    }

    public ColumnRowLiteral getTo() {
        return to;
    }

    public boolean equals(Object o) {
        if (!(o instanceof ColumnRowRange)) {
            return false;
        }
        ColumnRowRange r = (ColumnRowRange) o;
        return from.equals(r.from) && (to == null ? r.to == null : to.equals(r.to));
    }

    public int hashCode() {
        return from.hashCode() * 31 + (to == null ? 0 : to.hashCode());
    }

    public String toString() {
        // A single cell prints as its literal, and a range prints its two corners joined by ':'.
        return to == null ? from.toString() : from + ":" + to;
    }
}
