/*
 * Wraps one cell as a formula literal; equality, hash code and text all come from the wrapped
 * cell, so two literals compare as their cells do.
 */
package com.fr.stable.script;

import com.fr.stable.ColumnRow;

/**
 * A cell reference in a formula.
 */
public class ColumnRowLiteral {

    private final ColumnRow target;

    public ColumnRowLiteral(ColumnRow target) {
        this.target = target;
    }

    public ColumnRow getTargetColumnRow() {
        return target;
    }

    public boolean equals(Object o) {
        return o instanceof ColumnRowLiteral && target.equals(((ColumnRowLiteral) o).target);
    }

    public int hashCode() {
        return target.hashCode();
    }

    public String toString() {
        return target.toString();
    }
}
