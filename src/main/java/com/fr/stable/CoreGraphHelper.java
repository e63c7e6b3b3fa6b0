package com.fr.stable;

import java.awt.Image;
import java.awt.image.BufferedImage;

/**
 * Image helpers.
 */
public class CoreGraphHelper {

    private CoreGraphHelper() {
    }

    /**
     * A transparent image of the given size.
     */
    public static BufferedImage createBufferedImage(int width, int height) {
        // TYPE_INT_ARGB starts with every pixel at alpha 0.
        return new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }

    /**
     * Image layouts: tiled over the area, at its own size (aligned), stretched over the area,
     * scaled to fit with its proportions kept (centred, or from the top left: adjust).
     */
    public static final int IMAGE_TILED = 0;
    public static final int IMAGE_DEFAULT = 1;
    public static final int IMAGE_EXTEND = 2;
    public static final int IMAGE_ADJUST = 3;
    public static final int IMAGE_CENTER = 4;

    /**
     * type is a BufferedImage TYPE_ constant, not one of the IMAGE_ layouts above.
     */
    public static BufferedImage createBufferedImage(int width, int height, int type) {
        return new BufferedImage(width, height, type);
    }

    /**
     * The layout to draw an image with in a width x height area: an image at its own size that
     * does not fit is scaled to fit instead.
     */
    public static int changeImageLayout4Draw(Image image, int layout, int width, int height) {
        // Only IMAGE_DEFAULT is changed; AWT gives -1 for a size not known yet, so such an image
        // keeps its layout.
        if (layout == IMAGE_DEFAULT && (image.getWidth(null) > width || image.getHeight(null) > height)) {
            return IMAGE_CENTER;
        }
        return layout;
    }
}
