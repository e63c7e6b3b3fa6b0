/*
 * Holds the four margins of a paper as UNIT values that can be changed through setters. Two
 * margins are equal when all four sides are equal.
 */
package com.fr.base;

import com.fr.stable.unit.UNIT;

import java.io.Serializable;

/**
 * The margins of a paper.
 */
public class Margin implements Serializable {

    private UNIT top;
    private UNIT left;
    private UNIT bottom;
    private UNIT right;

    public Margin(UNIT top, UNIT left, UNIT bottom, UNIT right) {
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
    }

    public UNIT getTop() {
        return top;
    }

    public void setTop(UNIT top) {
        this.top = top;
    }

    public UNIT getLeft() {
        return left;
    }

    public void setLeft(UNIT left) {
        this.left = left;
    }

    public UNIT getBottom() {
        return bottom;
    }

    public void setBottom(UNIT bottom) {
        this.bottom = bottom;
    }

    public UNIT getRight() {
        return right;
    }

    public void setRight(UNIT right) {
        this.right = right;
    }

    public boolean equals(Object o) {
        // All four sides must be non-null on both objects, or the comparison throws
        // NullPointerException.
        return o instanceof Margin && ((Margin) o).top.equals(top) && ((Margin) o).left.equals(left)
                && ((Margin) o).bottom.equals(bottom) && ((Margin) o).right.equals(right);
    }

    public int hashCode() {
        // Multiplication binds tighter than ^, so this is top ^ (left*7) ^ (bottom*31) ^
        // (right*17). The different weights make swapped sides usually hash differently. A Margin
        // changed by its setters while it is a hash key is no longer found.
        return top.hashCode() ^ left.hashCode() * 7 ^ bottom.hashCode() * 31 ^ right.hashCode() * 17;
    }
}
