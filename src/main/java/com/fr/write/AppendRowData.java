package com.fr.write;

import java.awt.Rectangle;

/**
 * What an append made: the rectangle of the new cells (x, y: first column and row; width,
 * height: columns and rows).
 */
public class AppendRowData {

    private final Rectangle rect;

    /**
     * The rectangle is kept as given.
     */
    public AppendRowData(Rectangle rect) {
        this.rect = rect;
    }

    public Rectangle getRect() {
        return rect;
    }
}
