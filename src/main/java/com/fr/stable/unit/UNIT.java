package com.fr.stable.unit;

import java.io.Serializable;

/**
 * A length. Every unit holds its size in FU, the finest unit: one inch is 2,743,200 FU, one point
 * (and one pixel at 72 dpi) 38,100 FU, so sizes in any unit add up without rounding.
 */
public abstract class UNIT implements Serializable, Cloneable, Comparable<UNIT> {

    /**
     * Divides evenly by 72 and 96: a point is 38,100 FU and a pixel at 96 dpi is 28,575 FU.
     */
    public static final long FU_PER_INCH = 2743200L;

    public static final FU ZERO = FU.getInstance(0);

    private final long fu;

    protected UNIT(long fu) {
        this.fu = fu;
    }

    public long toFU() {
        return fu;
    }

    public UNIT add(UNIT other) {
        // The sum is an FU, whatever units are added.
        return FU.getInstance(fu + other.toFU());
    }

    public double toPixD(int dpi) {
        // 2,057,400 FU at 96 dpi is 72.0 pixels.
        return (double) fu * dpi / FU_PER_INCH;
    }

    public int toPixI(int dpi) {
        return (int) Math.round(toPixD(dpi));
    }

    public boolean less_than_zero() {
        return fu < 0;
    }

    public boolean more_than_zero() {
        return fu > 0;
    }

    public boolean equal_zero() {
        return fu == 0;
    }

    public int compareTo(UNIT o) {
        return fu < o.fu ? -1 : (fu == o.fu ? 0 : 1);
    }

    public boolean equals(Object o) {
        // Only FU counts are compared, so a PT and an INCH of the same length are equal.
        return o instanceof UNIT && ((UNIT) o).fu == fu;
    }

    public int hashCode() {
        return (int) (fu ^ (fu >>> 32));
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String toString() {
        return fu + "FU";
    }
}
