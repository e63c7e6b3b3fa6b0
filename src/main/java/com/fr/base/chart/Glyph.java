package com.fr.base.chart;

import java.awt.Graphics;
import java.awt.Shape;
import java.io.Serializable;

/**
 * A part of a chart that draws itself: a plot, an axis, a data point, a label...
 */
public abstract class Glyph implements Serializable, Cloneable {

    public abstract void draw(Graphics g, int resolution);

    /**
     * The area the glyph covers; null when it covers none.
     */
    public abstract Shape getShape();

    /**
     * Object.clone copies the fields only, so objects the glyph refers to are shared with the
     * copy.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
