package com.fr.chart.chartattr;

import com.fr.base.chart.BaseChartCollection;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * The charts of a cell or float element. In XML a CC element holding a Chart element per chart.
 */
public class ChartCollection implements BaseChartCollection, XMLable {

    public static final String XML_TAG = "CC";

    private List<Chart> charts = new ArrayList<Chart>();

    public void modFormulaString(MOD_COLUMN_ROW mod) {
        for (Chart chart : charts) {
            chart.modFormulaString(mod);
        }
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            charts.clear();
        } else if (Chart.XML_TAG.equals(reader.getTagName())) {
            Chart chart = new Chart();
            reader.readXMLObject(chart);
            charts.add(chart);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        for (Chart chart : charts) {
            chart.writeXML(writer);
        }
        writer.end();
    }

    public boolean equals(Object o) {
        return o instanceof ChartCollection && ((ChartCollection) o).charts.equals(charts);
    }

    public int hashCode() {
        return charts.hashCode();
    }

    public Object clone() throws CloneNotSupportedException {
        ChartCollection cloned = (ChartCollection) super.clone();
        cloned.charts = new ArrayList<Chart>();
        for (Chart chart : charts) {
            cloned.charts.add((Chart) chart.clone());
        }
        return cloned;
    }
}
