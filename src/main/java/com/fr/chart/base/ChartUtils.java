package com.fr.chart.base;

import com.fr.base.ChartPreStyleServerManager;

/**
 * Helpers of charts.
 */
public class ChartUtils {

    private ChartUtils() {
    }

    /**
     * The fill style of the preset in use; null when there is none or it has no fill style.
     */
    public static AttrFillStyle getColorFillStyleInPre() {
        ChartPreStyleServerManager manager = ChartPreStyleServerManager.getInstance();
        ChartPreStyle current = manager.getPreStyle(manager.getCurrentStyle());
        // When no preset is found, the result is null rather than a throw.
        return current == null ? null : current.getAttrFillStyle();
    }
}
