package com.fr.chart.chartglyph;

import java.awt.Graphics;

/**
 * An effect painted over the shape of a data point, which may stand in for the shape itself.
 */
public interface ChartStyle {

    /**
     * Whether the point's own shape is left out.
     */
    boolean isAvoidOriginDraw();

    /**
     * When isAvoidOriginDraw is true, this is all that is drawn for the point.
     */
    void paintStyle(Graphics g);
}
