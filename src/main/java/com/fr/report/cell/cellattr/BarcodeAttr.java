package com.fr.report.cell.cellattr;

import java.io.Serializable;

/**
 * How a cell's text is shown as a barcode: the width of a narrow bar and the height of the bars,
 * in pixels.
 */
public class BarcodeAttr implements Serializable {

    /**
     * Defaults: a narrow bar one pixel wide, bars 30 pixels tall.
     */
    private int barWidth = 1;
    private int barHeight = 30;

    public int getBarWidth() {
        return barWidth;
    }

    public int getBarHeight() {
        return barHeight;
    }
}
