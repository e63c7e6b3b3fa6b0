package com.fr.base;

import com.fr.stable.CoreGraphHelper;

import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Dimension2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * Drawing and measuring helpers. Line styles are the Excel border codes: 0 none, 1 thin,
 * 2 medium, 3 dashed, 4 hair, 5 thick, 6 double, 7 dotted, 8 medium dashed, 9 dash-dot,
 * 10 medium dash-dot, 11 dash-dot-dot, 12 medium dash-dot-dot, 13 slanted dash-dot.
 */
public class GraphHelper {

    /**
     * Used only to measure fonts; it is shared, so every use is synchronized.
     */
    private static final Graphics2D MEASURE = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();

    private GraphHelper() {
    }

    public static FontMetrics getFontMetrics(Font font) {
        synchronized (MEASURE) {
            return MEASURE.getFontMetrics(font);
        }
    }

    /**
     * The metrics of the font on the graphics; on the measuring graphics when g is null.
     */
    public static FontMetrics getFontMetrics(Font font, Graphics2D g) {
        return g == null ? getFontMetrics(font) : g.getFontMetrics(font);
    }

    /**
     * The width in pixels of a line of the style.
     */
    public static int getLineStyleSize(int style) {
        // Medium styles are 2, thick and double are 3, and any other code, unknown ones too, is 1.
        switch (style) {
            case 0:
                return 0;
            case 2:
            case 8:
            case 10:
            case 12:
            case 13:
                return 2;
            case 5:
            case 6:
                return 3;
            default:
                return 1;
        }
    }

    public static void drawLine(Graphics2D g, int x1, int y1, int x2, int y2) {
        g.drawLine(x1, y1, x2, y2);
    }

    /**
     * Draws a line in a border style; a double line is two thin lines a pixel apart.
     */
    public static void drawLine(Graphics2D g, double x1, double y1, double x2, double y2, int style) {
        // "None" draws nothing and leaves the stroke untouched.
        if (style == 0) {
            return;
        }
        Stroke old = g.getStroke();
        if (style == 6) {
            g.setStroke(new BasicStroke(1));
            // Only an exactly horizontal line counts as horizontal; any other is treated as
            // vertical and offset in x.
            boolean horizontal = y1 == y2;
            // Two thin lines at -1 and +1 across the given line.
            g.draw(new Line2D.Double(x1 - (horizontal ? 0 : 1), y1 - (horizontal ? 1 : 0), x2 - (horizontal ? 0 : 1), y2 - (horizontal ? 1 : 0)));
            g.draw(new Line2D.Double(x1 + (horizontal ? 0 : 1), y1 + (horizontal ? 1 : 0), x2 + (horizontal ? 0 : 1), y2 + (horizontal ? 1 : 0)));
        } else {
            // A null dash array gives a solid line. Butt caps keep the line no longer than its end
            // points.
            g.setStroke(new BasicStroke(getLineStyleSize(style), BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, dash(style), 0));
            g.draw(new Line2D.Double(x1, y1, x2, y2));
        }
        // Restores the caller's stroke.
        g.setStroke(old);
    }

    /**
     * The stroke of a line in a border style; a double line is drawn as a thick one.
     */
    public static Stroke getStroke(int style) {
        return new BasicStroke(getLineStyleSize(style), BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, dash(style), 0);
    }

    private static float[] dash(int style) {
        switch (style) {
            case 3:
            case 8:
                // Dash lengths are in user units and are not scaled with the line width.
                return new float[]{4, 2};
            case 4:
            case 7:
                return new float[]{1, 1};
            case 9:
            case 10:
            case 13:
                return new float[]{4, 2, 1, 2};
            case 11:
            case 12:
                return new float[]{4, 2, 1, 2, 1, 2};
            default:
                return null;
        }
    }

    public static void drawString(Graphics2D g, String text, double x, double y) {
        g.drawString(text, (float) x, (float) y);
    }

    public static void fill(Graphics2D g, Shape shape) {
        g.fill(shape);
    }

    /**
     * Paints an image into a w x h area. Layout (CoreGraphHelper): 0 tiled, 1 at its size and
     * aligned, 2 stretched over the area, 3 and 4 scaled to fit keeping its proportions. An image
     * size of -1 means the image's own.
     */
    public static void paintImage(Graphics2D g, int width, int height, Image image, int layout, int hAlign, int vAlign,
                                  int imageWidth, int imageHeight) {
        int iw = imageWidth < 0 ? image.getWidth(null) : imageWidth;
        int ih = imageHeight < 0 ? image.getHeight(null) : imageHeight;
        // An image with unknown (-1) or zero size draws nothing; this also keeps the tiling loop
        // from never advancing and the scale from dividing by zero.
        if (iw <= 0 || ih <= 0) {
            return;
        }
        if (layout == CoreGraphHelper.IMAGE_TILED) {
            for (int x = 0; x < width; x += iw) {
                for (int y = 0; y < height; y += ih) {
                    g.drawImage(image, x, y, iw, ih, null);
                }
            }
        } else if (layout == CoreGraphHelper.IMAGE_EXTEND) {
            g.drawImage(image, 0, 0, width, height, null);
        } else {
            if (layout != CoreGraphHelper.IMAGE_DEFAULT) {
                // Can enlarge as well as shrink. Example: 100x50 in 200x200 gives min(2, 4) = 2,
                // so 200x100.
                double scale = Math.min((double) width / iw, (double) height / ih);
                iw = (int) (iw * scale);
                ih = (int) (ih * scale);
            }
            // 4 right, 2 left, else centre; for vertical, 3 bottom, 1 top, else centre.
            int x = hAlign == 4 ? width - iw : (hAlign == 2 ? 0 : (width - iw) / 2);
            int y = vAlign == 3 ? height - ih : (vAlign == 1 ? 0 : (height - ih) / 2);
            g.drawImage(image, x, y, iw, ih, null);
        }
    }

    /**
     * The size of the bounds of a line of text turned by a number of degrees.
     */
    public static Dimension2D stringDimensionWithRotation(String text, Font font, int rotation, FontRenderContext frc) {
        Rectangle2D bounds = font.getStringBounds(text, frc);
        // Turned about the origin; only the size is kept, so the centre of turning does not
        // matter. A w x h box turned 90 degrees gives about h x w.
        Shape turned = AffineTransform.getRotateInstance(Math.toRadians(rotation)).createTransformedShape(bounds);
        Rectangle2D r = turned.getBounds2D();
        Dimension2D d = new java.awt.Dimension();
        d.setSize(r.getWidth(), r.getHeight());
        return d;
    }
}
