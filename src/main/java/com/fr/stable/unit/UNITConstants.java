package com.fr.stable.unit;

/**
 * Default sizes of the grid: a row 19 pixels high and a column 72 pixels wide at 96 dpi.
 */
public class UNITConstants {

    /**
     * 19 × 28,575 = 542,925 FU; the column is 72 × 28,575 = 2,057,400 FU.
     */
    public static final UNIT DEFAULT_ROW_HEIGHT = FU.valueOfPix(19, 96);
    public static final UNIT DEFAULT_COL_WIDTH = FU.valueOfPix(72, 96);

    private UNITConstants() {
    }
}
