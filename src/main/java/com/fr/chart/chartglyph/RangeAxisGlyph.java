package com.fr.chart.chartglyph;

/**
 * The value axis of a range (Gantt-like) plot, across the plot: its alert labels lie in bands
 * above or below the plot.
 */
public class RangeAxisGlyph extends ValueAxisGlyph {

    public RangeAxisGlyph() {
        // This is the only constructor, so the axis always sits at position 3.
        super(3);
    }
}
