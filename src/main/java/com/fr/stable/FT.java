package com.fr.stable;

/**
 * A range of indices (rows or columns) from an index up to, not including, another.
 */
public class FT {

    private int from;
    private int to;

    public FT(int from, int to) {
        this.from = from;
        this.to = to;
    }

    public int getFrom() {
        return from;
    }

    public int getTo() {
        return to;
    }

    /**
     * Only the end moves; from == to is an empty range.
     */
    public void setTo(int to) {
        this.to = to;
    }
}
