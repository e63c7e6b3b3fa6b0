package com.fr.chart.chartglyph;

import java.awt.Graphics;

/**
 * The marker of a legend item: its bounds filled with its background.
 */
public class LineMarkerIcon extends RectangleGlyph {

    /**
     * The resolution plays no part here; the marker only paints its background in its bounds.
     */
    public void draw(Graphics g, int resolution) {
        paint(g);
    }
}
