package com.fr.stable;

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
        return new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }
}
