package com.fr.chart.chartattr;

import com.fr.base.chartdata.ChartData;
import com.fr.chart.base.AttrContents;
import com.fr.chart.base.TextAttr;
import com.fr.chart.chartglyph.ConditionCollection;
import com.fr.chart.chartglyph.DataPoint;
import com.fr.chart.chartglyph.DataSeries;
import com.fr.chart.chartglyph.LegendGlyph;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.chart.chartglyph.TextGlyph;
import com.fr.general.ComparatorUtils;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The setting of the plot of a chart, which makes the plot glyph from the chart's data: the
 * attributes of its series and points, and its legend (none when null). In XML the plot's own
 * element holds a Legend element when there is a legend.
 */
public abstract class Plot implements XMLable, Serializable {

    /**
     * Matches ${NAME} where NAME is one or more word characters; group 1 is the name without the
     * braces.
     */
    private static final Pattern PARAMETER = Pattern.compile("\\$\\{(\\w+)\\}");

    private ConditionCollection conditionCollection = new ConditionCollection();
    private Legend legend = new Legend();

    public abstract PlotGlyph createPlotGlyph(ChartData chartData);

    public abstract LegendGlyph createLegendGlyph(PlotGlyph plotGlyph);

    /**
     * The data the plot is drawn from when its chart takes none from the report.
     */
    public abstract ChartData defaultChartData();

    public Legend getLegend() {
        return legend;
    }

    /**
     * Hands the glyph (a copy of) the plot's attributes, then its series.
     */
    protected void install4PlotGlyph(PlotGlyph plotGlyph, ChartData chartData) {
        try {
            // The glyph gets a clone, not the plot's own collection. A collection that cannot be
            // cloned stops the build with an unchecked exception instead of going on without
            // conditions.
            plotGlyph.setConditionCollection((ConditionCollection) conditionCollection.clone());
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
        addSeries2PlotGlyph(plotGlyph, chartData);
    }

    /**
     * Adds to the glyph the series and points of the data.
     */
    protected abstract void addSeries2PlotGlyph(PlotGlyph plotGlyph, ChartData chartData);

    protected void createDataPointLabel(PlotGlyph plotGlyph) {
        createDataLabel4EverySeries(plotGlyph);
    }

    /**
     * Gives every point with a value the label its label contents ask for: their text with each
     * ${NAME} replaced by the point's parameter of that name (any case); none for an empty text.
     */
    protected void createDataLabel4EverySeries(PlotGlyph plotGlyph) {
        for (int s = 0; s < plotGlyph.getSeriesSize(); s++) {
            DataSeries series = plotGlyph.getSeries(s);
            for (int c = 0; c < series.getDataPointCount(); c++) {
                DataPoint point = series.getDataPoint(c);
                AttrContents contents = (AttrContents) plotGlyph.getConditionCollection()
                        .getDataSeriesCondition(AttrContents.class, point, null);
                // A point with a null value, no label contents, or an empty label text is skipped,
                // so any label it already has is kept.
                if (point.isValueIsNull() || contents == null || StringUtils.isEmpty(contents.getSeriesLabel())) {
                    continue;
                }
                point.setDataLabel(new TextGlyph(fill(contents.getSeriesLabel(), point.getParameters4Labels(contents)), new TextAttr()));
            }
        }
    }

    private static String fill(String template, ParameterProvider[] parameters) {
        StringBuffer sb = new StringBuffer();
        Matcher m = PARAMETER.matcher(template);
        // Each ${NAME} with no parameter of that name stays as written. When several parameters
        // share the name, the last one wins. For example, "${SERIES}: ${value}" with SERIES=A and
        // VALUE=3 gives "A: 3".
        while (m.find()) {
            String value = m.group();
            for (ParameterProvider p : parameters) {
                if (p.getName().equalsIgnoreCase(m.group(1))) {
                    value = String.valueOf(p.getValue());
                }
            }
            // quoteReplacement keeps a "$" or "\" in a value as text; otherwise appendReplacement
            // would read it as a group reference.
            m.appendReplacement(sb, Matcher.quoteReplacement(value));
        }
        return m.appendTail(sb).toString();
    }

    /**
     * The attributes of the plot's element drop the legend, so a plot whose element holds no
     * Legend element reads back with none. A Legend element brings back a new default legend.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            legend = null;
        } else if (Legend.XML_TAG.equals(reader.getTagName())) {
            legend = new Legend();
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        if (legend != null) {
            legend.writeXML(writer);
        }
    }

    /**
     * Only the legend and the conditions are compared. hashCode gives the same value for every
     * plot of one class, so it does not change when these fields change.
     */
    public boolean equals(Object other) {
        return other instanceof Plot && ComparatorUtils.equals(((Plot) other).legend, legend)
                && ComparatorUtils.equals(((Plot) other).conditionCollection, conditionCollection);
    }

    public int hashCode() {
        return getClass().hashCode();
    }

    /**
     * The conditions are always cloned; the legend is cloned only when there is one, and a null
     * legend stays null in the clone.
     */
    public Object clone() throws CloneNotSupportedException {
        Plot cloned = (Plot) super.clone();
        cloned.conditionCollection = (ConditionCollection) conditionCollection.clone();
        if (legend != null) {
            cloned.legend = (Legend) legend.clone();
        }
        return cloned;
    }
}
