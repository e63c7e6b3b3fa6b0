/*
 * Keeps a rectangle (the bounds) and a background; paint fills the outline from getOutline4Fill,
 * which is the bounds unless a subclass returns another shape, with that background. The bounds
 * also serve as the glyph's shape and, with the background, go into the JSON form. Callers set the
 * bounds before painting; until then nothing is filled.
 */
package com.fr.chart.chartglyph;

import com.fr.base.chart.Glyph;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import java.awt.Graphics;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * A glyph laid out in a rectangle (its bounds) with a background.
 */
public abstract class RectangleGlyph extends Glyph {

    /**
     * Protected so subclasses reach it directly; it stays null until setBounds is called.
     */
    protected Rectangle2D bounds;
    private Background background;

    public Rectangle2D getBounds() {
        return bounds;
    }

    public void setBounds(Rectangle2D bounds) {
        this.bounds = bounds;
    }

    public void setBackground(Background background) {
        this.background = background;
    }

    public Shape getShape() {
        return bounds;
    }

    /**
     * The area the background fills: the bounds.
     */
    public Shape getOutline4Fill() {
        return bounds;
    }

    /**
     * Paints the background.
     */
    public void paint(Graphics g) {
        Shape outline = getOutline4Fill();
        // A missing background or outline, as before setBounds, paints nothing.
        if (background != null && outline != null) {
            background.paint(g, outline);
        }
    }

    public JSONObject toJSONObject(Repository repo) throws JSONException {
        JSONObject js = new JSONObject();
        // The bounds key is left out entirely while the bounds are null.
        if (bounds != null) {
            js.put("bounds", new JSONObject().put("x", bounds.getX()).put("y", bounds.getY())
                    .put("width", bounds.getWidth()).put("height", bounds.getHeight()));
        }
        if (background != null) {
            js.put("background", ChartBaseUtils.background2JS(repo, background));
        }
        return js;
    }

    public boolean equals(Object ob) {
        return ob instanceof RectangleGlyph && ComparatorUtils.equals(((RectangleGlyph) ob).bounds, bounds)
                && ComparatorUtils.equals(((RectangleGlyph) ob).background, background);
    }

    public int hashCode() {
        // Only the bounds are hashed, which keeps it consistent with equals, since equal glyphs
        // have equal bounds.
        return bounds == null ? 0 : bounds.hashCode();
    }

    public Object clone() throws CloneNotSupportedException {
        // super.clone shares the field references, so the bounds and background are replaced by
        // clones of their own; otherwise a setRect on the clone's bounds would move the original
        // too.
        RectangleGlyph cloned = (RectangleGlyph) super.clone();
        if (bounds != null) {
            cloned.bounds = (Rectangle2D) bounds.clone();
        }
        if (background != null) {
            cloned.background = (Background) background.clone();
        }
        return cloned;
    }
}
