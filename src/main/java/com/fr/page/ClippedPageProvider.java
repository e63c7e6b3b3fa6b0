package com.fr.page;

import com.fr.report.elementcase.ElementGetter;

import java.awt.Graphics2D;

/**
 * The part of a sheet shown on a page, readable as a grid of its own: its rows and columns and
 * the cells on it at their places on the page (copies, which a reader may move).
 */
public interface ClippedPageProvider extends ElementGetter {

    /**
     * The paper the part is cut for; a page uses the paper of its first part.
     */
    PaperSettingProvider getPaperSetting();

    /**
     * Paints the part from the graphics' origin (the top left corner of the paper's paintable
     * area) at a resolution in dots per inch.
     */
    void paint(Graphics2D g, int resolution);
}
