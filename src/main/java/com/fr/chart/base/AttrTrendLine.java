/*
 * Keeps a series' trend lines in a list that starts empty; get follows ArrayList and throws for an
 * index outside 0 to size() - 1.
 */
package com.fr.chart.base;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The trend lines of a series.
 */
public class AttrTrendLine implements Serializable {

    private List<ConditionTrendLine> lines = new ArrayList<ConditionTrendLine>();

    public int size() {
        return lines.size();
    }

    public ConditionTrendLine get(int index) {
        return lines.get(index);
    }
}
