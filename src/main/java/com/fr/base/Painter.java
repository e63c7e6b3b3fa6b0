package com.fr.base;

import java.awt.Graphics2D;

/**
 * A cell value that paints itself into its cell.
 */
public interface Painter {

    /**
     * Gets the size and resolution it paints at, and the cell's style.
     */
    void paint(Graphics2D g, int width, int height, int resolution, Style style);
}
