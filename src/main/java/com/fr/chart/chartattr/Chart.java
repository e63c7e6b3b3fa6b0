package com.fr.chart.chartattr;

import com.fr.base.background.ColorBackground;
import com.fr.base.chartdata.ChartData;
import com.fr.chart.chartdata.NormalReportDataDefinition;
import com.fr.chart.chartglyph.ChartGlyph;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.io.Serializable;

/**
 * A chart: its plot and where it takes its data in the report. In XML a Chart element holding
 * the plot's element (MapPlot, Bar3DPlot) and a NormalReportDataDefinition element.
 */
public class Chart implements XMLable, Serializable {

    public static final String XML_TAG = "Chart";

    private Plot plot;
    private NormalReportDataDefinition dataDefinition;

    public Chart() {
    }

    public Chart(Plot plot) {
        this.plot = plot;
    }

    /**
     * The chart drawn from the data: the plot's glyph and legend on white.
     */
    public ChartGlyph createGlyph(ChartData chartData) {
        ChartGlyph glyph = new ChartGlyph();
        // Always white, whether or not there is a plot.
        glyph.setBackground(ColorBackground.getInstance(Color.white));
        // With no plot, the chart is an empty white glyph with no legend.
        if (plot != null) {
            PlotGlyph plotGlyph = plot.createPlotGlyph(chartData);
            glyph.setPlotGlyph(plotGlyph);
            // The legend is built from the plot glyph just made, so it sees that glyph's series.
            glyph.setLegendGlyph(plot.createLegendGlyph(plotGlyph));
        }
        return glyph;
    }

    /**
     * The chart with its data: the data its definition computes in the calculation, else the
     * plot's own (default) data.
     */
    public ChartPainter createChartPainter(CalculatorProvider calculator) {
        // With neither a definition nor a plot, the painter gets null data.
        return new ChartPainter(this, dataDefinition != null ? dataDefinition.createChartData(calculator)
                : plot == null ? null : plot.defaultChartData());
    }

    /**
     * Moves the cell references of the data definition with the grid.
     */
    public void modFormulaString(MOD_COLUMN_ROW mod) {
        if (dataDefinition != null) {
            dataDefinition.modFormulaString(mod);
        }
    }

    public void readXML(XMLableReader reader) {
        // The Chart element's attributes are ignored; only its children are read.
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            // Only these two plot types are read, and any other child element is skipped. A later
            // plot element replaces an earlier one.
            if (MapPlot.XML_TAG.equals(tag) || Bar3DPlot.XML_TAG.equals(tag)) {
                plot = MapPlot.XML_TAG.equals(tag) ? new MapPlot() : new Bar3DPlot();
                reader.readXMLObject(plot);
            } else if (NormalReportDataDefinition.XML_TAG.equals(tag)) {
                dataDefinition = new NormalReportDataDefinition();
                reader.readXMLObject(dataDefinition);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // Written as plot, then data definition. readXML takes them in either order.
        if (plot != null) {
            plot.writeXML(writer);
        }
        if (dataDefinition != null) {
            dataDefinition.writeXML(writer);
        }
        writer.end();
    }

    public boolean equals(Object o) {
        return o instanceof Chart && ComparatorUtils.equals(((Chart) o).plot, plot)
                && ComparatorUtils.equals(((Chart) o).dataDefinition, dataDefinition);
    }

    /**
     * Hashes only the plot. Equal charts have equal plots, so they hash alike.
     */
    public int hashCode() {
        return plot == null ? 0 : plot.hashCode();
    }

    /**
     * Plot and definition are copied, so changing the copy leaves this chart as it was.
     */
    public Object clone() throws CloneNotSupportedException {
        Chart cloned = (Chart) super.clone();
        if (plot != null) {
            cloned.plot = (Plot) plot.clone();
        }
        if (dataDefinition != null) {
            cloned.dataDefinition = (NormalReportDataDefinition) dataDefinition.clone();
        }
        return cloned;
    }
}
