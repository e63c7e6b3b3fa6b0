/*
 * Pairs a line colour, black by default, with a style code, 1 by default; equality compares both,
 * and copies are shallow.
 */
package com.fr.chart.base;

import com.fr.general.ComparatorUtils;

import java.awt.Color;
import java.io.Serializable;

/**
 * The colour and style (a border style code) of a line.
 */
public class LineStyleInfo implements Serializable, Cloneable {

    private Color lineColor = Color.black;
    private int lineStyle = 1;

    public Color getLineColor() {
        return lineColor;
    }

    public int getLineStyle() {
        return lineStyle;
    }

    public boolean equals(Object o) {
        return o instanceof LineStyleInfo && ComparatorUtils.equals(((LineStyleInfo) o).lineColor, lineColor)
                && ((LineStyleInfo) o).lineStyle == lineStyle;
    }

    /**
     * Hashing only the code stays consistent with equals, since objects equal in colour and code
     * always share it.
     */
    public int hashCode() {
        return lineStyle;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
