package com.fr.chart.base;

import java.io.Serializable;

/**
 * A trend line of a series and how many units it reaches beyond the data backward and forward.
 */
public class ConditionTrendLine implements Serializable {

    private TrendLine line = new TrendLine();
    /**
     * Both extents start at 0, so the line covers only the data.
     */
    private int backward = 0;
    private int forward = 0;

    public TrendLine getLine() {
        return line;
    }

    public int getBackward() {
        return backward;
    }

    public int getForward() {
        return forward;
    }
}
