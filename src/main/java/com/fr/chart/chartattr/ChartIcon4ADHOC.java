package com.fr.chart.chartattr;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * A chart offered as a type to pick in ad hoc analysis; in XML it is its chart.
 */
public class ChartIcon4ADHOC implements XMLable {

    private Chart chart;

    /**
     * chart must not be null: reading, writing and cloning all go through it.
     */
    public ChartIcon4ADHOC(Chart chart) {
        this.chart = chart;
    }

    public void readXML(XMLableReader reader) {
        // Reads straight into the chart, so the icon's XML is the chart's own content.
        chart.readXML(reader);
    }

    public void writeXML(XMLPrintWriter writer) {
        chart.writeXML(writer);
    }

    public Object clone() throws CloneNotSupportedException {
        ChartIcon4ADHOC cloned = (ChartIcon4ADHOC) super.clone();
        cloned.chart = (Chart) chart.clone();
        return cloned;
    }
}
