package com.fr.stable;

import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;

/**
 * Constants of the painting layer.
 */
public class CoreConstants {

    /**
     * Text measured without a device: no transform, antialiased, fractional metrics.
     */
    public static final FontRenderContext DEFAULT_FRC = new FontRenderContext(new AffineTransform(), true, true);

    /**
     * No instances: the class only holds the shared render context.
     */
    private CoreConstants() {
    }
}
