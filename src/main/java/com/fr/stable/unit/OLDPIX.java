package com.fr.stable.unit;

/**
 * A length in the pixels that files before version 6.5.4 were written in: pixels at 72 dpi.
 */
public class OLDPIX extends UNIT {

    public OLDPIX(float pix) {
        // One old pixel is 2,743,200 / 72 = 38,100 FU, the same as a point.
        super(Math.round((double) pix * FU_PER_INCH / 72));
    }
}
