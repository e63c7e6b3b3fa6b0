package com.fr.report.web;

import com.fr.stable.StableUtils;

import java.awt.Color;

/**
 * The settings of the write view: those of a page view, the colour of the selected cell and
 * whether leaving the page with unsubmitted values asks first.
 */
public class WebWrite extends WebPage {

    private Color selectedColor;
    private boolean unloadCheck;

    /**
     * The colour of the selected cell; null for the browser's own.
     */
    public Color getSelectedColor() {
        return selectedColor;
    }

    /**
     * The colour of the selected cell as CSS; null for none.
     */
    public String getColor() {
        // A null colour gives null rather than a CSS string, so callers fall back to the browser's
        // own colour.
        return selectedColor == null ? null : StableUtils.javaColorToCSSColor(selectedColor);
    }

    public boolean isUnloadCheck() {
        return unloadCheck;
    }
}
