/*
 * Holds a shape with an optional background and border colour; draw fills the shape with the
 * background, then outlines it in the border colour. MapPlotGlyph builds one per map area in plot
 * coordinates and sets it as a data point's drawing.
 */
package com.fr.chart.chartglyph;

import com.fr.base.chart.Glyph;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;

/**
 * A shape filled with its background and outlined in its border colour (each when set).
 */
public class ShapeGlyph extends Glyph {

    private Shape shape;
    private Background background;
    private Color borderColor;

    public ShapeGlyph(Shape shape) {
        this.shape = shape;
    }

    public void setBackground(Background background) {
        this.background = background;
    }

    public void setBorderColor(Color borderColor) {
        this.borderColor = borderColor;
    }

    public Shape getShape() {
        return shape;
    }

    public void draw(Graphics g, int resolution) {
        // A null shape draws nothing, not even the border.
        if (shape == null) {
            return;
        }
        if (background != null) {
            // The fill comes first so the outline is drawn on top of it.
            background.paint(g, shape);
        }
        if (borderColor != null) {
            Graphics2D g2d = (Graphics2D) g;
            // The previous colour is restored so that later drawing on the same Graphics is
            // unaffected.
            Color old = g2d.getColor();
            g2d.setColor(borderColor);
            g2d.draw(shape);
            g2d.setColor(old);
        }
    }

    public boolean equals(Object ob) {
        return ob instanceof ShapeGlyph && ComparatorUtils.equals(((ShapeGlyph) ob).shape, shape)
                && ComparatorUtils.equals(((ShapeGlyph) ob).background, background)
                && ComparatorUtils.equals(((ShapeGlyph) ob).borderColor, borderColor);
    }

    public int hashCode() {
        // Only the shape is hashed, which stays consistent with equals, since equal glyphs have
        // equal shapes.
        return shape == null ? 0 : shape.hashCode();
    }
}
