package com.fr.chart.chartattr;

import com.fr.chart.chartglyph.LegendGlyph;
import com.fr.chart.chartglyph.LegendItem;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * The legend of a plot, shown at the right of the chart. In XML an empty Legend element.
 */
public class Legend implements XMLable {

    public static final String XML_TAG = "Legend";

    public LegendGlyph createLegendGlyph(LegendItem[] items) {
        return new LegendGlyph(items);
    }

    /**
     * A legend has no attributes or children to read.
     */
    public void readXML(XMLableReader reader) {
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).end();
    }

    public boolean equals(Object o) {
        // All legends are equal, as they hold no state. The constant hash code matches this.
        return o instanceof Legend;
    }

    public int hashCode() {
        return 0;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
