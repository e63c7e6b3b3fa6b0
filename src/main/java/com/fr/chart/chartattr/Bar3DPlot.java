/*
 * Builds the glyph of a 3D bar chart from series-by-category data. Points are made per series and
 * category, the category axis takes the category labels, and the value axis is sized from the
 * non-null values around zero. The legend takes each series' name from its first point and its
 * colour from the plot's series colours. XML output wraps the inherited plot attributes in this
 * class's tag.
 */
package com.fr.chart.chartattr;

import com.fr.base.Utils;
import com.fr.base.background.ColorBackground;
import com.fr.base.chartdata.ChartData;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartglyph.AxisHelper;
import com.fr.chart.chartglyph.Bar3DPlotGlyph;
import com.fr.chart.chartglyph.CategoryAxisGlyph;
import com.fr.chart.chartglyph.DataPoint;
import com.fr.chart.chartglyph.DataSeries;
import com.fr.chart.chartglyph.LegendGlyph;
import com.fr.chart.chartglyph.LegendItem;
import com.fr.chart.chartglyph.LineMarkerIcon;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.chart.chartglyph.ValueAxisGlyph;
import com.fr.stable.xml.XMLPrintWriter;

import java.awt.Color;

/**
 * A 3D bar plot of series over categories (NormalChartData): a bar per series in each category,
 * on a value axis from 0 (or the lowest value below it) to a round value at or above the highest.
 * In XML a Bar3DPlot element.
 */
public class Bar3DPlot extends Plot {

    public static final String XML_TAG = "Bar3DPlot";

    public PlotGlyph createPlotGlyph(ChartData chartData) {
        // Any ChartData other than NormalChartData makes this cast throw ClassCastException.
        NormalChartData data = (NormalChartData) chartData;
        Bar3DPlotGlyph glyph = new Bar3DPlotGlyph();
        // The loop below reads the glyph's series straight after this call, so the points must
        // already be on the glyph by then.
        install4PlotGlyph(glyph, data);
        String[] categories = new String[data.getCategories().length];
        // Starting both bounds at 0 keeps zero on the axis: all-positive values leave min at 0,
        // and all-negative ones leave max at 0.
        double min = 0;
        double max = 0;
        for (int c = 0; c < categories.length; c++) {
            categories[c] = Utils.objectToString(data.getCategories()[c]);
            for (int s = 0; s < glyph.getSeriesSize(); s++) {
                DataPoint point = glyph.getSeries(s).getDataPoint(c);
                // Points flagged as null leave the bounds untouched; getDataPoint(c) relies on
                // each series having a point per category, as addSeries2PlotGlyph builds them.
                min = point.isValueIsNull() ? min : Math.min(min, point.getValue());
                max = point.isValueIsNull() ? max : Math.max(max, point.getValue());
            }
        }
        glyph.setxAxisGlyph(new CategoryAxisGlyph(categories));
        ValueAxisGlyph y = new ValueAxisGlyph();
        // Both ends are rounded outward to multiples of the increment; for example, min -3, max 47
        // and an increment of 10 give an axis from -10 to 50.
        double unit = AxisHelper.calculateIncrement(min, max).doubleValue();
        y.setMinValue(Math.floor(min / unit) * unit);
        // When every value is 0 or null, floor and ceil both give 0, so the max falls back to min
        // plus one increment to keep the range from collapsing.
        y.setMaxValue(Math.max(Math.ceil(max / unit) * unit, y.getMinValue() + unit));
        glyph.setyAxisGlyph(y);
        return glyph;
    }

    /**
     * A point per category in each series; one without a number has no value.
     */
    protected void addSeries2PlotGlyph(PlotGlyph plotGlyph, ChartData chartData) {
        NormalChartData data = (NormalChartData) chartData;
        for (int s = 0; s < data.getSeriesNames().length; s++) {
            DataSeries series = new DataSeries(s);
            Object[] values = data.getValues(s);
            for (int c = 0; c < data.getCategories().length; c++) {
                // Categories past the end of a shorter values array get a null value instead of an
                // index error.
                Number value = c < values.length ? Utils.objectToNumber(values[c], true) : null;
                DataPoint point = new DataPoint(s, c, Utils.objectToString(data.getCategories()[c]),
                        Utils.objectToString(data.getSeriesNames()[s]), value == null ? 0 : value.doubleValue());
                // A null value is stored as 0 but flagged here, and createPlotGlyph checks the
                // flag so it does not pull the axis toward 0.
                point.setValueIsNull(value == null);
                series.addDataPoint(point);
            }
            plotGlyph.addSeries(series);
        }
    }

    /**
     * An item per series, its marker in the series' colour.
     */
    public LegendGlyph createLegendGlyph(PlotGlyph plotGlyph) {
        if (getLegend() == null) {
            // Without a legend an empty glyph is returned rather than null.
            return new LegendGlyph();
        }
        Color[] colors = plotGlyph.createColors4Series();
        LegendItem[] items = new LegendItem[plotGlyph.getSeriesSize()];
        for (int s = 0; s < items.length; s++) {
            DataPoint first = plotGlyph.getSeries(s).getDataPoint(0);
            // A null first point gives the item an empty label.
            items[s] = new LegendItem(first == null ? "" : first.getSeriesName());
            LineMarkerIcon icon = new LineMarkerIcon();
            icon.setBackground(ColorBackground.getInstance(colors[s]));
            items[s].setLineMarkerIcon(icon);
        }
        return getLegend().createLegendGlyph(items);
    }

    /**
     * No categories and no series.
     */
    public ChartData defaultChartData() {
        return new NormalChartData();
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // The inherited attributes are written inside the Bar3DPlot tag, which is the tag
        // Chart.readXML matches to build this class.
        super.writeXML(writer);
        writer.end();
    }

    public boolean equals(Object other) {
        // Requiring this class stops a MapPlot with equal inherited attributes from counting as
        // equal from this side.
        return other instanceof Bar3DPlot && super.equals(other);
    }
}
