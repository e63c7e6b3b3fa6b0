/*
 * Measures and draws one legend entry: a square marker whose side equals the text height, a gap,
 * then the label, with a default text attribute both for measuring and drawing so the two agree.
 * The legend sets the item's bounds from preferredDimension, and draw reads the square's side and
 * the text's room back from those bounds.
 */
package com.fr.chart.chartglyph;

import com.fr.chart.base.GlyphUtils;
import com.fr.chart.base.TextAttr;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import java.awt.Graphics;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;

/**
 * An item of a legend: a marker, a square as high as the text, then the label.
 */
public class LegendItem extends RectangleGlyph {

    private static final double GAP = 4;

    private String label;
    private LineMarkerIcon lineMarkerIcon;

    public LegendItem(String label) {
        this.label = label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLineMarkerIcon(LineMarkerIcon lineMarkerIcon) {
        this.lineMarkerIcon = lineMarkerIcon;
    }

    public Dimension2D preferredDimension(int resolution) {
        Dimension2D text = GlyphUtils.calculateTextDimensionWithNoRotation(label, new TextAttr(), resolution);
        // Adds a square as wide as the text is high, plus the gap: text of 40 x 12 gives 56 x 12.
        text.setSize(text.getHeight() + GAP + text.getWidth(), text.getHeight());
        return text;
    }

    public void draw(Graphics g, int resolution) {
        if (getBounds() == null) {
            return;
        }
        Rectangle2D b = getBounds();
        // The marker is a square with the bounds' height as its side, which matches the measured
        // text height when the legend uses the preferred size.
        double side = b.getHeight();
        if (lineMarkerIcon != null) {
            lineMarkerIcon.setBounds(new Rectangle2D.Double(b.getX(), b.getY(), side, side));
            lineMarkerIcon.draw(g, resolution);
        }
        // The text keeps its offset even without a marker, leaving the square's place empty.
        Rectangle2D textBounds = new Rectangle2D.Double(b.getX() + side + GAP, b.getY(), b.getWidth() - side - GAP, side);
        GlyphUtils.drawStrings(g, label, new TextAttr(), textBounds, resolution);
    }

    public JSONObject toJSONObject(Repository repo) throws JSONException {
        JSONObject js = super.toJSONObject(repo).put("label", label);
        if (lineMarkerIcon != null) {
            js.put("lineMarkerIcon", lineMarkerIcon.toJSONObject(repo));
        }
        return js;
    }
}
