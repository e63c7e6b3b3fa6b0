/*
 * Lays out and draws an axis of named categories over the unit range from 0 to the count of names.
 * The constructor fixes that range, the label pass reports the widest name, and drawing puts a
 * tick on every boundary between units and centres each name half a unit after its tick, while the
 * grid marks only the inner boundaries.
 */
package com.fr.chart.chartglyph;

import com.fr.chart.base.GlyphUtils;
import com.fr.chart.base.TextAttr;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.List;


/**
 * The axis of the categories of a plot: category i spans the units i to i + 1, with its tick
 * at its start and its name in its middle.
 */
public class CategoryAxisGlyph extends AxisGlyph {

    private List<String> categories = new ArrayList<String>();

    public CategoryAxisGlyph(String[] categories) {
        super(3);
        for (String c : categories) {
            this.categories.add(c);
        }
        minValue = 0;
        maxValue = categories.length;
    }

    /**
     * Gives 0 when labels are hidden or there are no categories, as the loop test checks the flag
     * before each name.
     */
    protected double getMaxLabelWidthAndInitStartEndLabelDim(int resolution) {
        double width = 0;
        for (int i = 0; isShowAxisLabel && i < categories.size(); i++) {
            width = Math.max(width, getAxisLabelWidth(categories.get(i), resolution));
        }
        return width;
    }

    protected void drawTicks(Graphics g, int resolution) {
        Graphics2D g2d = (Graphics2D) g;
        Paint oldPaint = g2d.getPaint();
        if (lineColor != null) {
            g2d.setPaint(lineColor);
        }
        Stroke stroke = new BasicStroke(1);
        TextAttr attr = getTextAttr() == null ? new TextAttr() : getTextAttr();
        // Runs to size inclusive, so 3 categories get 4 ticks, at 0, 1, 2 and 3; the last tick has
        // no name after it.
        for (int i = 0; i <= categories.size(); i++) {
            drawTickLine(g2d, getTickLine(i, 5, getTickMarkType()), stroke);
            if (isShowAxisLabel && i < categories.size()) {
                String text = categories.get(i);
                GlyphUtils.drawStrings(g2d, text, attr, getLabelBounds(getPoint2D(i + 0.5),
                        GlyphUtils.calculateTextDimensionWithRotation(text, attr, resolution)), resolution);
            }
        }
        // Restores the caller's paint, which lineColor may have replaced.
        g2d.setPaint(oldPaint);
    }

    public void drawAxisGrid(Graphics g) {
        List<Double> values = new ArrayList<Double>();
        // Skips 0 and the count, the axis ends, so a single category draws no grid line.
        for (int i = 1; i < categories.size(); i++) {
            values.add(Double.valueOf(i));
        }
        drawGridLines(g, values);
    }

    public String getJSAxisType() {
        return "CategoryAxisGlyph";
    }
}
