package com.fr.chart.chartdata;

import com.fr.base.Formula;
import com.fr.general.FArray;
import com.fr.general.FRLogger;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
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
     * The data the formulas give in the calculation: the values of the category formula are the
     * categories (a reference to a data column gives all its boxes); each series has the value of
     * its name formula as its name and the values of its value formula.
     */
    public NormalChartData createChartData(CalculatorProvider calculator) {
        // There is one name and one value array per series, in list order, so names[i] and
        // values[i] stay paired.
        Object[] names = new Object[series.size()];
        Object[][] values = new Object[series.size()][];
        for (int i = 0; i < names.length; i++) {
            names[i] = eval(series.get(i).getSeriesName(), calculator);
            // An empty or failing value formula leaves the series with no values, and a failing
            // name formula gives a null name. The series is still kept in both cases.
            values[i] = values(eval(series.get(i).getValue(), calculator));
        }
        // The category count is not matched with the length of any series' values.
        return new NormalChartData(values(eval(category, calculator)), names, values);
    }

    // The value of the formula; null for an empty one or one that fails.
    private static Object eval(Formula formula, CalculatorProvider calculator) {
        try {
            // An empty formula is not evaluated and gives null. An evaluation error is logged and
            // also gives null, so one bad formula does not stop the whole chart.
            return formula.isEmpty() ? null : calculator.eval(formula.getContent());
        } catch (UtilEvalError e) {
            FRLogger.getLogger().error(formula + ": " + e.getMessage(), e);
            return null;
        }
    }

    // The elements of an array, else the one value (none for null).
    private static Object[] values(Object value) {
        // A value of 5 gives [5], null gives [], and an FArray of three elements gives those three
        // in order.
        if (!(value instanceof FArray)) {
            return value == null ? new Object[0] : new Object[]{value};
        }
        Object[] array = new Object[((FArray) value).length()];
        for (int i = 0; i < array.length; i++) {
            array[i] = ((FArray) value).elementAt(i);
        }
        return array;
    }

    /**
     * Moves the cell references of the formulas with the grid.
     */
    public void modFormulaString(MOD_COLUMN_ROW mod) {
        // The formulas are changed in place, together with those of every series.
        mod.mod_object(category);
        for (SeriesDefinition s : series) {
            mod.mod_object(s.getSeriesName());
            mod.mod_object(s.getValue());
        }
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // The attributes begin the definition, so the old series are cleared before the Series
            // elements are read into it. A missing attribute gives an empty formula.
            category = new Formula(reader.getAttrAsString("category", ""));
            series.clear();
        } else if ("Series".equals(reader.getTagName())) {
            // The series are added in the order their Series elements appear.
            series.add(new SeriesDefinition(new Formula(reader.getAttrAsString("name", "")),
                    new Formula(reader.getAttrAsString("value", ""))));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // This writes the same attribute names that readXML reads back: category on the element,
        // and name and value on each Series element.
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
        // The hash is only the series count, which equal definitions share because their series
        // lists are equal.
        return series.size();
    }

    public Object clone() throws CloneNotSupportedException {
        NormalReportDataDefinition cloned = (NormalReportDataDefinition) super.clone();
        cloned.category = (Formula) category.clone();
        // The clone gets a new list of cloned series, so adding or removing series in the clone
        // leaves the original's list as it is.
        cloned.series = new ArrayList<SeriesDefinition>();
        for (SeriesDefinition s : series) {
            cloned.series.add((SeriesDefinition) s.clone());
        }
        return cloned;
    }
}
