/*
 * An unchanging pair of UNIT width and height, with A4 as a shared constant. Two sizes are equal
 * when both sides are equal.
 */
package com.fr.base;

import com.fr.stable.unit.INCH;
import com.fr.stable.unit.UNIT;

import java.io.Serializable;

/**
 * The size of a paper.
 */
public class PaperSize implements Serializable {

    /**
     * A4, which is 210 by 297 millimetres, given in inches.
     */
    public static final PaperSize PAPERSIZE_A4 = new PaperSize(new INCH(8.27f), new INCH(11.69f));

    private final UNIT width;
    private final UNIT height;

    public PaperSize(UNIT width, UNIT height) {
        this.width = width;
        this.height = height;
    }

    public UNIT getWidth() {
        return width;
    }

    public UNIT getHeight() {
        return height;
    }

    public boolean equals(Object o) {
        return o instanceof PaperSize && ((PaperSize) o).width.equals(width) && ((PaperSize) o).height.equals(height);
    }

    public int hashCode() {
        // The width is weighted by 31, so a size and its width-height swap usually hash
        // differently.
        return width.hashCode() * 31 ^ height.hashCode();
    }
}
