package com.fr.chart.chartdata;

import java.io.Serializable;

/**
 * A value of an area of a map under its title (the name of what it counts).
 */
public class MapTitleValue implements Serializable {

    private String title;
    private double value;

    public MapTitleValue(String title, double value) {
        this.title = title;
        this.value = value;
    }

    public String getTitle() {
        return title;
    }

    public double getValue() {
        return value;
    }

    /**
     * Only the value can change after construction; the title is fixed.
     */
    public void setValue(double value) {
        this.value = value;
    }
}
