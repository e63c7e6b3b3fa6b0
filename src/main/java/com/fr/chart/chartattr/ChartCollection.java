/*
 * Keeps an ordered list of charts and the index of the one shown. Only that chart is turned into a
 * painter, while cell reference shifts reach every chart. Reading clears the list when the
 * attributes arrive and appends a chart per Chart child, and writing emits them in list order, so
 * order and selection survive a round trip. Copies are deep: each chart is cloned.
 */
package com.fr.chart.chartattr;

import com.fr.base.chart.BaseChartCollection;
import com.fr.base.chart.BaseChartPainter;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * The charts of a cell or float element, one of them selected (the one shown). In XML a CC
 * element (selectedIndex) holding a Chart element per chart.
 */
public class ChartCollection implements BaseChartCollection, XMLable {

    public static final String XML_TAG = "CC";

    private List<Chart> charts = new ArrayList<Chart>();
    private int selectedIndex;

    /**
     * The selected chart with its data computed in the calculation (see Chart.createChartPainter);
     * null when there is no chart.
     */
    public BaseChartPainter createResultChartPainter(CalculatorProvider calculator) {
        // An empty list yields null; otherwise selectedIndex is used as stored, so it must lie in
        // 0 to size() - 1.
        return charts.isEmpty() ? null : charts.get(selectedIndex).createChartPainter(calculator);
    }

    public void modFormulaString(MOD_COLUMN_ROW mod) {
        for (Chart chart : charts) {
            chart.modFormulaString(mod);
        }
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // Clearing on the attribute pass keeps charts from an earlier read out of the new
            // list; a missing selectedIndex reads as 0.
            charts.clear();
            selectedIndex = reader.getAttrAsInt("selectedIndex", 0);
        } else if (XML_TAG.equals(reader.getTagName())) {
            reader.readXMLObject(this);
        } else if (Chart.XML_TAG.equals(reader.getTagName())) {
            Chart chart = new Chart();
            reader.readXMLObject(chart);
            charts.add(chart);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("selectedIndex", selectedIndex);
        for (Chart chart : charts) {
            chart.writeXML(writer);
        }
        writer.end();
    }

    public boolean equals(Object o) {
        // List.equals compares charts pairwise in order, so the same charts in another order are
        // not equal.
        return o instanceof ChartCollection && ((ChartCollection) o).charts.equals(charts)
                && ((ChartCollection) o).selectedIndex == selectedIndex;
    }

    public int hashCode() {
        // selectedIndex is left out of the hash, so collections that equals accepts still hash
        // alike.
        return charts.hashCode();
    }

    public Object clone() throws CloneNotSupportedException {
        ChartCollection cloned = (ChartCollection) super.clone();
        // A fresh list is needed because super.clone alone would leave both objects sharing one
        // list.
        cloned.charts = new ArrayList<Chart>();
        for (Chart chart : charts) {
            cloned.charts.add((Chart) chart.clone());
        }
        return cloned;
    }
}
