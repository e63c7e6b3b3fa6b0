package com.fr.chart.chartglyph;

/**
 * What a bar is laid out with: the category axis, the value axis, the number of bars in a
 * category and the index of this one among them.
 */
public class BarDataWithAxisGlyph {

    /**
     * The fields are final, so an instance describes one bar for its whole life.
     */
    final AxisGlyph xAxisGlyph;
    final AxisGlyph yAxisGlyph;
    final int barNumber;
    final int barIndex;

    public BarDataWithAxisGlyph(AxisGlyph xAxisGlyph, AxisGlyph yAxisGlyph, int barNumber, int barIndex) {
        this.xAxisGlyph = xAxisGlyph;
        this.yAxisGlyph = yAxisGlyph;
        this.barNumber = barNumber;
        this.barIndex = barIndex;
    }
}
