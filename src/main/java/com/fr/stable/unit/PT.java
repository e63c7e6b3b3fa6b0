package com.fr.stable.unit;

/**
 * A length in points, 1/72 inch.
 */
public class PT extends UNIT {

    /**
     * 2,743,200 / 72 is exactly 38,100, so nothing is lost.
     */
    public static final long FU_PER_PT = FU_PER_INCH / 72;

    public PT(float pt) {
        super(Math.round((double) pt * FU_PER_PT));
    }

    /**
     * The unused flag only sets this constructor apart from PT(float), which a long argument would
     * also fit.
     */
    private PT(long fu, boolean isFU) {
        super(fu);
    }

    public static PT valueOf(float pt) {
        return new PT(pt);
    }

    public static PT valueOfFU(long fu) {
        return new PT(fu, true);
    }

    /**
     * Points as pixels at a resolution in dots per inch.
     */
    public static double pt2pix(double pt, int dpi) {
        // 12 pt at 96 dpi gives 16 pixels.
        return pt * dpi / 72;
    }
}
