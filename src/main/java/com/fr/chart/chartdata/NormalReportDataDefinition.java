package com.fr.chart.chartdata;

import com.fr.base.Formula;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * Where a chart takes its data in the report: the formula of its categories and its series.
 * In XML a NormalReportDataDefinition element (category) holding a Series element (name, value)
 * per series, each formula as its text.
 */
public class NormalReportDataDefinition implements XMLable {

    public static final String XML_TAG = "NormalReportDataDefinition";

    private Formula category = new Formula();
    private List<SeriesDefinition> series = new ArrayList<SeriesDefinition>();

    /**
     * Moves the cell references of the formulas with the grid.
     */
    public void modFormulaString(MOD_COLUMN_ROW mod) {
        mod.mod_object(category);
        for (SeriesDefinition s : series) {
            mod.mod_object(s.getSeriesName());
            mod.mod_object(s.getValue());
        }
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            category = new Formula(reader.getAttrAsString("category", ""));
            series.clear();
        } else if ("Series".equals(reader.getTagName())) {
            series.add(new SeriesDefinition(new Formula(reader.getAttrAsString("name", "")),
                    new Formula(reader.getAttrAsString("value", ""))));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("category", category.getContent());
        for (SeriesDefinition s : series) {
            writer.startTAG("Series").attr("name", s.getSeriesName().getContent()).attr("value", s.getValue().getContent()).end();
        }
        writer.end();
    }

    public boolean equals(Object o) {
        return o instanceof NormalReportDataDefinition && ((NormalReportDataDefinition) o).category.equals(category)
                && ((NormalReportDataDefinition) o).series.equals(series);
    }

    public int hashCode() {
        return series.size();
    }

    public Object clone() throws CloneNotSupportedException {
        NormalReportDataDefinition cloned = (NormalReportDataDefinition) super.clone();
        cloned.category = (Formula) category.clone();
        cloned.series = new ArrayList<SeriesDefinition>();
        for (SeriesDefinition s : series) {
            cloned.series.add((SeriesDefinition) s.clone());
        }
        return cloned;
    }
}
