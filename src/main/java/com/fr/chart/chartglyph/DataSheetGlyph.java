package com.fr.chart.chartglyph;

/**
 * The drawn data sheet of a plot. No plot of the build makes one (see PlotGlyph.createDataSheetGlyph).
 */
public abstract class DataSheetGlyph extends RectangleGlyph {
}
