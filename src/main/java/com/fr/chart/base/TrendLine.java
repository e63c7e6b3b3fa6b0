package com.fr.chart.base;

import java.io.Serializable;

/**
 * A trend line of a series: its equation (see TrendLineGlyph), the degree of a polynomial one,
 * the period of a moving average one and the style of its line.
 */
public class TrendLine implements Serializable {

    private int equation = 0;
    /**
     * Defaults: a polynomial of degree 2, and a moving average over 2 points.
     */
    private int square = 2;
    private int moveAverage = 2;
    /**
     * Each trend line starts with its own style object, black by default.
     */
    private LineStyleInfo lineStyleInfo = new LineStyleInfo();

    public int getEquation() {
        return equation;
    }

    public int getSquare() {
        return square;
    }

    public int getMoveAverage() {
        return moveAverage;
    }

    public LineStyleInfo getLineStyleInfo() {
        return lineStyleInfo;
    }
}
