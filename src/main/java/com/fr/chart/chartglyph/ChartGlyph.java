/*
 * Sets the bounds of a chart's legend and plot, then draws them. Layout must come first: it gives
 * the legend its width at the right edge and the plot what remains, both inset by a gap, and a
 * legend without bounds draws nothing. Drawing paints the chart's own background, then the plot,
 * then the legend last, over anything beneath it.
 */
package com.fr.chart.chartglyph;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import java.awt.Graphics;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;

/**
 * A whole chart as drawn: its plot, and its legend on the right.
 */
public class ChartGlyph extends RectangleGlyph {

    private static final double GAP = 8;

    private PlotGlyph plotGlyph;
    private LegendGlyph legendGlyph;

    public PlotGlyph getPlotGlyph() {
        return plotGlyph;
    }

    public void setPlotGlyph(PlotGlyph plotGlyph) {
        this.plotGlyph = plotGlyph;
    }

    public void setLegendGlyph(LegendGlyph legendGlyph) {
        this.legendGlyph = legendGlyph;
    }

    /**
     * Places the legend at the right of the bounds and the plot in the rest, then lays out the
     * plot's axes and series.
     */
    public void layout(int resolution) {
        Rectangle2D b = getBounds();
        double legendWidth = 0;
        if (legendGlyph != null) {
            Dimension2D d = legendGlyph.preferredDimension(resolution);
            // The legend never takes more than half the width; for 400 x 300 bounds and a 120 x 60
            // legend it keeps 120.
            legendWidth = Math.min(d.getWidth(), b.getWidth() / 2);
            // Inset one gap from the right and centred vertically, but at least a gap from the
            // top: with the numbers above it sits at x + 272, y + 120.
            legendGlyph.setBounds(new Rectangle2D.Double(b.getMaxX() - GAP - legendWidth,
                    b.getY() + Math.max(GAP, (b.getHeight() - d.getHeight()) / 2), legendWidth, Math.min(d.getHeight(), b.getHeight())));
        }
        if (plotGlyph != null) {
            // Three gaps cover left, between and right; for the same numbers the plot runs from x
            // + 8 with width 256, ending a gap before the legend. Widths and heights are clamped
            // at 0.
            plotGlyph.setBounds(new Rectangle2D.Double(b.getX() + GAP, b.getY() + GAP,
                    Math.max(0, b.getWidth() - 3 * GAP - legendWidth), Math.max(0, b.getHeight() - 2 * GAP)));
            // Axes are laid out before the series, which are placed against them.
            plotGlyph.layoutAxisGlyph(resolution);
            plotGlyph.layoutDataSeriesGlyph(resolution);
        }
    }

    public void draw(Graphics g, int resolution) {
        paint(g);
        if (plotGlyph != null) {
            plotGlyph.drawInfo(g);
            plotGlyph.draw(g, resolution);
        }
        if (legendGlyph != null) {
            legendGlyph.draw(g, resolution);
        }
    }

    public JSONObject toJSONObject(Repository repo) throws JSONException {
        JSONObject js = super.toJSONObject(repo);
        if (plotGlyph != null) {
            js.put("plotGlyph", plotGlyph.toJSONObject(repo)).put("plotGlyphType", plotGlyph.getPlotGlyphType());
        }
        if (legendGlyph != null) {
            js.put("legendGlyph", legendGlyph.toJSONObject(repo));
        }
        return js;
    }
}
