package com.fr.stable.unit;

/**
 * A length in inches.
 */
public class INCH extends UNIT {

    public INCH(float inch) {
        // Multiplied in double, since a float cannot hold the product exactly. 0.5 inch is
        // 1,371,600 FU.
        super(Math.round((double) inch * FU_PER_INCH));
    }
}
