package com.fr.base;

import java.awt.image.BufferedImage;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * Reads the program's own resources.
 */
public class BaseUtils {

    private BaseUtils() {
    }

    /**
     * The image at the given class path; null (logged) when it is missing or unreadable.
     */
    public static BufferedImage readImage(String resourcePath) {
        try {
            InputStream in = BaseUtils.class.getResourceAsStream(resourcePath);
            if (in == null) {
                FRContext.getLogger().error("Missing image: " + resourcePath);
                return null;
            }
            try {
                return ImageIO.read(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        }
    }
}
