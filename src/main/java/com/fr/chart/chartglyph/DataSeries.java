package com.fr.chart.chartglyph;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import java.awt.Graphics;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;
import java.util.List;

/**
 * A series of a plot: its data points, one per category, and its trend lines. It draws its
 * points' shapes, their styles and their labels in separate passes, so a plot can paint every
 * series' shapes before any style or label.
 */
public class DataSeries extends SpecialGlyph {

    private int seriesIndex;
    private List<DataPoint> dataPoints = new ArrayList<DataPoint>();
    private List<TrendLineGlyph> trendLines = new ArrayList<TrendLineGlyph>();

    public DataSeries() {
    }

    public DataSeries(int seriesIndex) {
        this.seriesIndex = seriesIndex;
    }

    public int getSeriesIndex() {
        return seriesIndex;
    }

    public int getDataPointCount() {
        return dataPoints.size();
    }

    /**
     * The point at the index; null out of range.
     */
    public DataPoint getDataPoint(int index) {
        // Callers such as a plot's value lookup rely on this null to count the point as 0.
        return index >= 0 && index < dataPoints.size() ? dataPoints.get(index) : null;
    }

    public void addDataPoint(DataPoint dataPoint) {
        dataPoints.add(dataPoint);
    }

    public void removeDataPoint(DataPoint dataPoint) {
        // Removes the first point equal to the given one, if any.
        dataPoints.remove(dataPoint);
    }

    public int getTrendLineGlyphSize() {
        return trendLines.size();
    }

    public TrendLineGlyph getTrendLineGlyph(int index) {
        // Unlike getDataPoint, an index out of range throws IndexOutOfBoundsException.
        return trendLines.get(index);
    }

    public void addTrendLineGlyph(TrendLineGlyph trendLine) {
        trendLines.add(trendLine);
    }

    public void clearTrendLineGlyph() {
        trendLines.clear();
    }

    /**
     * The outlines of the points' shapes.
     */
    public Shape getShape() {
        GeneralPath path = new GeneralPath();
        for (DataPoint point : dataPoints) {
            // Points with no shape add nothing to the outline.
            if (point.getShape() != null) {
                path.append(point.getShape(), false);
            }
        }
        return path;
    }

    /**
     * Draws the shapes of the points, except those whose style stands in for them.
     */
    public void draw(Graphics g, int resolution) {
        for (DataPoint point : dataPoints) {
            ChartStyle style = point.getDataPointStyle();
            // A point with no drawer is skipped. A style that avoids the origin draw replaces the
            // shape.
            if (point.getDrawImpl() != null && (style == null || !style.isAvoidOriginDraw())) {
                point.getDrawImpl().draw(g, resolution);
            }
        }
    }

    /**
     * Paints the styles of the points over their shapes.
     */
    public void drawChartStyle(Graphics g) {
        for (DataPoint point : dataPoints) {
            if (point.getDataPointStyle() != null) {
                point.getDataPointStyle().paintStyle(g);
            }
        }
    }

    public void drawLabel(Graphics g, int resolution) {
        for (DataPoint point : dataPoints) {
            point.drawLabel(g, resolution);
        }
    }

    public void drawTrendLine(Graphics g, int resolution) {
        for (TrendLineGlyph trendLine : trendLines) {
            trendLine.draw(g, resolution);
        }
    }

    public boolean equals(Object ob) {
        // Trend lines are not compared. The points must match in order.
        return ob instanceof DataSeries && ((DataSeries) ob).seriesIndex == seriesIndex
                && ComparatorUtils.equals(((DataSeries) ob).dataPoints, dataPoints);
    }

    public int hashCode() {
        // seriesIndex is compared by equals, so equal series hash alike.
        return seriesIndex;
    }

    public Object clone() throws CloneNotSupportedException {
        DataSeries cloned = (DataSeries) super.clone();
        // Points are cloned one by one. The trend line list is new, but the lines in it are
        // shared.
        cloned.dataPoints = new ArrayList<DataPoint>();
        for (DataPoint point : dataPoints) {
            cloned.dataPoints.add((DataPoint) point.clone());
        }
        cloned.trendLines = new ArrayList<TrendLineGlyph>(trendLines);
        return cloned;
    }

    public JSONObject toJSONObject(Repository repo) throws JSONException {
        JSONArray points = new JSONArray();
        for (DataPoint point : dataPoints) {
            points.put(point.toJSONObject(repo));
        }
        // Trend lines are not written.
        return super.toJSONObject(repo).put("seriesIndex", seriesIndex).put("dataPoints", points);
    }
}
