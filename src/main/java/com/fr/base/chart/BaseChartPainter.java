package com.fr.base.chart;

import com.fr.base.Painter;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

/**
 * A computed chart, which the browser draws from its configuration.
 */
public interface BaseChartPainter extends Painter {

    /**
     * The configuration the browser draws the chart from, at the given size.
     */
    JSONObject createJSONConfig(Repository repo, int width, int height);
}
