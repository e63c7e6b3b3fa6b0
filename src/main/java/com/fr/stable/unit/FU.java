package com.fr.stable.unit;

/**
 * A length in FU.
 */
public class FU extends UNIT {

    private FU(long fu) {
        super(fu);
    }

    public static FU getInstance(long fu) {
        return new FU(fu);
    }

    /**
     * The length of a number of pixels at a resolution in dots per inch.
     */
    public static FU valueOfPix(int pix, int dpi) {
        // The double keeps the division from truncating before it rounds to the nearest FU. 19 px
        // at 96 dpi is 542,925 FU.
        return new FU(Math.round((double) pix * FU_PER_INCH / dpi));
    }
}
