package com.fr.report.core.cal;

/**
 * A block of cells: its first and last column (left, right) and row (top, bottom), all included.
 */
public class Rect {

    public int left;
    public int top;
    public int right;
    public int bottom;

    public Rect(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * Grows this block to cover the other as well.
     */
    public void union(Rect other) {
        left = Math.min(left, other.left);
        top = Math.min(top, other.top);
        right = Math.max(right, other.right);
        bottom = Math.max(bottom, other.bottom);
    }
}
