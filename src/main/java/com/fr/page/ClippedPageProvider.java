package com.fr.page;

import java.awt.Graphics2D;

/**
 * The part of a sheet shown on a page.
 */
public interface ClippedPageProvider {

    PaperSettingProvider getPaperSetting();

    /**
     * Paints the part from the graphics' origin (the top left corner of the paper's paintable
     * area) at a resolution in dots per inch.
     */
    void paint(Graphics2D g, int resolution);
}
