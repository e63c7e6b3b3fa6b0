package com.fr.report.cell.cellattr.core;

import com.fr.base.Style;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

/**
 * Cell values as images.
 */
public class CellUtils {

    private CellUtils() {
    }

    /**
     * The value painted in its style into a transparent image of the cell's size.
     */
    public static Image value2Image(Object value, int resolution, Style style, int width, int height) {
        return paint(value, resolution, style, width, height, false);
    }

    /**
     * As value2Image, over the style's background.
     */
    public static Image value2ImageWithBackground(Object value, int resolution, Style style, int width, int height) {
        return paint(value, resolution, style, width, height, true);
    }

    private static Image paint(Object value, int resolution, Style style, int width, int height, boolean background) {
        // At least 1 by 1 pixels, because BufferedImage refuses a width or height of zero or less.
        // The painting below still gets the size as given.
        BufferedImage image = new BufferedImage(Math.max(width, 1), Math.max(height, 1), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        if (background) {
            Style.paintBackground(g, style, width, height);
        }
        Style.paintContent(g, value, style, width, height, resolution);
        // Frees the graphics context; the image keeps what was painted.
        g.dispose();
        return image;
    }
}
