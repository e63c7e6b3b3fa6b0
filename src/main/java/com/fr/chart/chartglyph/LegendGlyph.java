/*
 * Stacks legend items top to bottom inside the legend's bounds, each at its own preferred size.
 * preferredDimension gives the size ChartGlyph sizes the legend from; draw then places each item
 * afresh and lets it draw itself.
 */
package com.fr.chart.chartglyph;

import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import java.awt.Graphics;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;

/**
 * The legend of a chart: its items one under the other, from the top of its bounds.
 */
public class LegendGlyph extends RectangleGlyph {

    private static final double GAP = 4;

    private LegendItem[] items;

    public LegendGlyph() {
        this(new LegendItem[0]);
    }

    public LegendGlyph(LegendItem[] items) {
        this.items = items;
    }

    /**
     * The width of the widest item and the height of all, with a gap around each.
     */
    public Dimension2D preferredDimension(int resolution) {
        double width = 0;
        // Starts with the top gap; each item adds its height plus the gap below it, so two items
        // 12 high give 36, and the widest of 50 and 70 gives 78.
        double height = GAP;
        for (LegendItem item : items) {
            Dimension2D d = item.preferredDimension(resolution);
            width = Math.max(width, d.getWidth() + 2 * GAP);
            height += d.getHeight() + GAP;
        }
        // Dimension keeps whole numbers, so setSize rounds each size up.
        Dimension2D d = new java.awt.Dimension();
        // With no items the size is 0 by 0 rather than one bare gap.
        d.setSize(width, items.length == 0 ? 0 : height);
        return d;
    }

    public void draw(Graphics g, int resolution) {
        if (getBounds() == null) {
            return;
        }
        paint(g);
        double y = getBounds().getY() + GAP;
        for (LegendItem item : items) {
            Dimension2D d = item.preferredDimension(resolution);
            // Item bounds are set from scratch on every draw, so nothing else needs to place them.
            item.setBounds(new Rectangle2D.Double(getBounds().getX() + GAP, y, d.getWidth(), d.getHeight()));
            item.draw(g, resolution);
            y += d.getHeight() + GAP;
        }
    }

    public JSONObject toJSONObject(Repository repo) throws JSONException {
        JSONArray js = new JSONArray();
        for (LegendItem item : items) {
            js.put(item.toJSONObject(repo));
        }
        return super.toJSONObject(repo).put("items", js);
    }
}
