/*
 * Fills an area with a two-colour linear gradient and keeps its colours and direction as
 * attributes of a background's XML element. To paint, it builds a GradientPaint over the area's
 * bounding box, fills the shape and then puts back the caller's paint.
 */
package com.fr.base.background;

import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.BufferedImage;

/**
 * A background that goes from one colour to another, left to right or top to bottom.
 */
public class GradientBackground extends AbstractBackground {

    public static final int LEFT2RIGHT = 0;
    public static final int TOP2BOTTOM = 1;

    private Color startColor = Color.white;
    private Color endColor = Color.black;
    /**
     * Only 0 gives a horizontal gradient; any other value, whether 1 or not, paints top to bottom.
     */
    private int direction = LEFT2RIGHT;

    public GradientBackground() {
    }

    public GradientBackground(Color startColor, Color endColor, int direction) {
        this.startColor = startColor;
        this.endColor = endColor;
        this.direction = direction;
    }

    public void paint(Graphics g, Shape shape) {
        Graphics2D g2d = (Graphics2D) g;
        Rectangle r = shape.getBounds();
        Paint old = g2d.getPaint();
        // The gradient spans the bounds rather than the shape. For bounds at x 10 with width 100,
        // the start colour sits at x 10 and the end colour at x 110, and points past either end
        // keep that end's colour.
        g2d.setPaint(direction == LEFT2RIGHT ? new GradientPaint(r.x, r.y, startColor, r.x + r.width, r.y, endColor)
                : new GradientPaint(r.x, r.y, startColor, r.x, r.y + r.height, endColor));
        g2d.fill(shape);
        // Restoring the paint leaves the caller's Graphics as it was for whatever it draws next.
        g2d.setPaint(old);
    }

    protected BufferedImage createBufferedImage(int width, int height) {
        return paintToImage(width, height);
    }

    public Background readAdditionalAttr(XMLableReader reader) {
        startColor = reader.getAttrAsColor("start", Color.white);
        endColor = reader.getAttrAsColor("end", Color.black);
        direction = reader.getAttrAsInt("direction", LEFT2RIGHT);
        return this;
    }

    public void writeAdditionalAttr(XMLPrintWriter writer) {
        // Colours are written as packed ARGB ints from getRGB, and the name attribute tells which
        // kind of background the element holds.
        writer.attr("name", "GradientBackground").attr("start", startColor.getRGB()).attr("end", endColor.getRGB())
                .attr("direction", direction);
    }

    public boolean equals(Object o) {
        return o instanceof GradientBackground && ComparatorUtils.equals(((GradientBackground) o).startColor, startColor)
                && ComparatorUtils.equals(((GradientBackground) o).endColor, endColor) && ((GradientBackground) o).direction == direction;
    }

    public int hashCode() {
        // Multiplication binds tighter than XOR, so only the end colour's hash is scaled by 31;
        // all three fields that equals compares are mixed in.
        return startColor.hashCode() ^ endColor.hashCode() * 31 ^ direction;
    }
}
