package com.fr.chart.base;

import com.fr.base.GraphHelper;
import com.fr.general.FRFont;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;

/**
 * Measures and writes the texts of charts. A text breaks into lines at "\n"; its font is sized
 * for the resolution.
 */
public class GlyphUtils {

    private GlyphUtils() {
    }

    private static Font font(TextAttr attr, int resolution) {
        // A missing attribute or font falls back to the default font.
        FRFont f = attr == null || attr.getFRFont() == null ? FRFont.getInstance() : attr.getFRFont();
        return f.applyResolutionNP(resolution);
    }

    /**
     * The size of the lines of the text, as if it were not turned.
     */
    public static Dimension2D calculateTextDimensionWithNoRotation(String text, TextAttr attr, int resolution) {
        FontMetrics fm = GraphHelper.getFontMetrics(font(attr, resolution));
        // The limit -1 keeps trailing empty lines, so "a\n" counts as two lines in height. A null
        // text measures as one empty line.
        String[] lines = (text == null ? "" : text).split("\n", -1);
        double width = 0;
        for (String line : lines) {
            width = Math.max(width, fm.stringWidth(line));
        }
        Dimension2D d = new java.awt.Dimension();
        // Line height times line count: 3 lines at 16 px give 48.
        d.setSize(width, (double) fm.getHeight() * lines.length);
        return d;
    }

    /**
     * The size of the bounds of the text turned by the rotation of its attributes.
     */
    public static Dimension2D calculateTextDimensionWithRotation(String text, TextAttr attr, int resolution) {
        Dimension2D d = calculateTextDimensionWithNoRotation(text, attr, resolution);
        int rotation = attr == null ? 0 : attr.getRotation();
        if (rotation == 0) {
            return d;
        }
        // The angle is negated because a positive Java2D rotation turns clockwise on screen. The
        // bounds of the turned box are used: 100 x 20 at 90 degrees gives 20 x 100.
        Rectangle2D turned = AffineTransform.getRotateInstance(Math.toRadians(-rotation))
                .createTransformedShape(new Rectangle2D.Double(0, 0, d.getWidth(), d.getHeight())).getBounds2D();
        d.setSize(turned.getWidth(), turned.getHeight());
        return d;
    }

    /**
     * Writes the lines of the text centred in the bounds, in the colour of the font, turned about
     * the centre of the bounds by the rotation.
     */
    public static void drawStrings(Graphics g, String text, TextAttr attr, Rectangle2D bounds, int resolution) {
        if (text == null || bounds == null) {
            return;
        }
        // g must be a Graphics2D, or the cast throws.
        Graphics2D g2d = (Graphics2D) g;
        // Saved so the caller's font, colour and transform are restored at the end.
        Font oldFont = g2d.getFont();
        Color oldColor = g2d.getColor();
        AffineTransform oldTransform = g2d.getTransform();
        Font f = font(attr, resolution);
        Color color = attr == null || attr.getFRFont() == null ? null : attr.getFRFont().getForeground();
        g2d.setFont(f);
        // Black when the font has no foreground.
        g2d.setColor(color == null ? Color.black : color);
        FontMetrics fm = g2d.getFontMetrics(f);
        Dimension2D d = calculateTextDimensionWithNoRotation(text, attr, resolution);
        // The origin moves to the centre of the bounds, so the rotation turns about that centre.
        g2d.translate(bounds.getCenterX(), bounds.getCenterY());
        if (attr != null && attr.getRotation() != 0) {
            g2d.rotate(Math.toRadians(-attr.getRotation()));
        }
        String[] lines = text.split("\n", -1);
        // The block of lines is centred vertically. With 2 lines of 16 px, the first line's top is
        // at -16 and its baseline is at -16 plus the ascent.
        double y = -d.getHeight() / 2;
        for (String line : lines) {
            // Each line is centred on its own width.
            GraphHelper.drawString(g2d, line, -fm.stringWidth(line) / 2.0, y + fm.getAscent());
            y += fm.getHeight();
        }
        // Undoes the translate and rotate along with any transform the caller had.
        g2d.setTransform(oldTransform);
        g2d.setFont(oldFont);
        g2d.setColor(oldColor);
    }
}
