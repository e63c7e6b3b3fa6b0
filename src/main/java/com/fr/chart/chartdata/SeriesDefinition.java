/*
 * Holds the two formulas behind one report series: its name and its values. Equality compares both
 * formulas, while the hash uses only the name's content, which stays consistent since equal
 * definitions share names.
 */
package com.fr.chart.chartdata;

import com.fr.base.Formula;

import java.io.Serializable;

/**
 * A series of a chart taken from the report: the formula of its name and that of its values.
 */
public class SeriesDefinition implements Serializable, Cloneable {

    private Formula seriesName;
    private Formula value;

    public SeriesDefinition() {
        // Empty formulas evaluate to null, giving a null series name and no values.
        this(new Formula(), new Formula());
    }

    public SeriesDefinition(Formula seriesName, Formula value) {
        this.seriesName = seriesName;
        this.value = value;
    }

    public Formula getSeriesName() {
        return seriesName;
    }

    public Formula getValue() {
        return value;
    }

    public boolean equals(Object o) {
        return o instanceof SeriesDefinition && ((SeriesDefinition) o).seriesName.equals(seriesName)
                && ((SeriesDefinition) o).value.equals(value);
    }

    public int hashCode() {
        return String.valueOf(seriesName.getContent()).hashCode();
    }

    public Object clone() throws CloneNotSupportedException {
        SeriesDefinition cloned = (SeriesDefinition) super.clone();
        // Copies each formula so that editing the clone's formulas leaves this definition
        // unchanged.
        cloned.seriesName = (Formula) seriesName.clone();
        cloned.value = (Formula) value.clone();
        return cloned;
    }
}
