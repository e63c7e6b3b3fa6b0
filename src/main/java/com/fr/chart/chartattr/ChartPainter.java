package com.fr.chart.chartattr;

import com.fr.base.Style;
import com.fr.base.chart.BaseChartPainter;
import com.fr.base.chartdata.ChartData;
import com.fr.chart.chartglyph.ChartGlyph;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * A computed chart: a chart with the data it is drawn from, painted into its cell or given to the
 * browser as the configuration of its chart.
 */
public class ChartPainter implements BaseChartPainter, Cloneable {

    private Chart chart;
    private ChartData chartData;

    public ChartPainter() {
        // A painter of an empty chart with no data.
        this(new Chart(), null);
    }

    public ChartPainter(Chart chart, ChartData chartData) {
        this.chart = chart;
        this.chartData = chartData;
    }

    /**
     * The chart glyph laid out over width x height at the resolution.
     */
    private ChartGlyph layout(int width, int height, int resolution) {
        // A new glyph is built and laid out on every call; nothing is kept between paints.
        ChartGlyph glyph = chart.createGlyph(chartData);
        glyph.setBounds(new Rectangle2D.Double(0, 0, width, height));
        glyph.layout(resolution);
        return glyph;
    }

    public void paint(Graphics2D g, int width, int height, int resolution, Style style) {
        layout(width, height, resolution).draw(g, resolution);
    }

    /**
     * The chart laid out at the repository's resolution, with its size.
     */
    public JSONObject createJSONConfig(Repository repo, int width, int height) {
        try {
            // Width and height are added to the glyph's own JSON.
            return layout(width, height, repo.getResolution()).toJSONObject(repo).put("width", width).put("height", height);
        } catch (JSONException e) {
            // A JSON failure becomes an unchecked exception, since the method declares none.
            throw new IllegalStateException(e);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        ChartPainter cloned = (ChartPainter) super.clone();
        // The chart is copied, but the data is shared with this painter.
        cloned.chart = (Chart) chart.clone();
        return cloned;
    }
}
