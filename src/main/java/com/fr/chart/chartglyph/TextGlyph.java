/*
 * Holds a text and its attributes: preferredDimension measures the text at a resolution,
 * independent of the bounds, so a caller can size the bounds and call setBounds before draw writes
 * the text in them. The JSON form adds the text and its attributes to the bounds and background
 * from RectangleGlyph.
 */
package com.fr.chart.chartglyph;

import com.fr.chart.base.GlyphUtils;
import com.fr.chart.base.TextAttr;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import java.awt.Graphics;
import java.awt.geom.Dimension2D;

/**
 * A text of a chart (a label, a title) written in its bounds; with no bounds it is not drawn.
 */
public class TextGlyph extends RectangleGlyph {

    private String text;
    private TextAttr textAttr;

    public TextGlyph(String text, TextAttr textAttr) {
        this.text = text;
        this.textAttr = textAttr;
    }

    public String getText() {
        return text;
    }

    /**
     * The size the text needs at the resolution.
     */
    public Dimension2D preferredDimension(int resolution) {
        return GlyphUtils.calculateTextDimensionWithRotation(text, textAttr, resolution);
    }

    public void draw(Graphics g, int resolution) {
        // Only the text is written here; the background kept by RectangleGlyph is not painted by
        // this draw.
        if (getBounds() != null) {
            GlyphUtils.drawStrings(g, text, textAttr, getBounds(), resolution);
        }
    }

    public boolean equals(Object ob) {
        // super.equals also compares the bounds and the background.
        return ob instanceof TextGlyph && super.equals(ob) && ComparatorUtils.equals(((TextGlyph) ob).text, text)
                && ComparatorUtils.equals(((TextGlyph) ob).textAttr, textAttr);
    }

    public int hashCode() {
        // Only the text is hashed; equal glyphs have equal text, so this stays consistent with
        // equals.
        return text == null ? 0 : text.hashCode();
    }

    public Object clone() throws CloneNotSupportedException {
        // super.clone already gives the copy its own bounds and background; the text attributes
        // are cloned here, while the String text is immutable and can be shared.
        TextGlyph cloned = (TextGlyph) super.clone();
        if (textAttr != null) {
            cloned.textAttr = (TextAttr) textAttr.clone();
        }
        return cloned;
    }

    public JSONObject toJSONObject(Repository repo) throws JSONException {
        JSONObject js = super.toJSONObject(repo).put("text", text);
        if (textAttr != null) {
            js.put("textAttr", textAttr.toJSONObject(repo));
        }
        return js;
    }
}
