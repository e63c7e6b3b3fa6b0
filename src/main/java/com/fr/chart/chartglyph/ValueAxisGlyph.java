package com.fr.chart.chartglyph;

/**
 * The value axis of a category plot; its alert labels may wrap.
 */
public class ValueAxisGlyph extends NumberAxisGlyph {

    /**
     * False by default, so alert labels stay on one line unless this is switched on.
     */
    private boolean autoWrap = false;

    public ValueAxisGlyph() {
        super(2);
    }

    public ValueAxisGlyph(int position) {
        super(position);
    }

    /**
     * Whether the labels of the alert lines wrap to a part of the plot's width.
     */
    public boolean isNeedAutoWrap() {
        return autoWrap;
    }
}
