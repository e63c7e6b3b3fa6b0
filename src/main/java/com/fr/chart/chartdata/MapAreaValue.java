package com.fr.chart.chartdata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The values of an area of a map, under their titles; the first one sets the area's colour.
 */
public class MapAreaValue implements Serializable {

    /**
     * The values are kept in the order they were added, so the first one added is the one that
     * sets the colour.
     */
    private List<MapTitleValue> titleValues = new ArrayList<MapTitleValue>();

    public MapAreaValue() {
    }

    public MapAreaValue(MapTitleValue titleValue) {
        addTitleValue(titleValue);
    }

    public void addTitleValue(MapTitleValue titleValue) {
        titleValues.add(titleValue);
    }

    /**
     * Whether the area has no value.
     */
    public boolean isTitleValueNull() {
        return titleValues.isEmpty();
    }

    public int titleValueSize() {
        return titleValues.size();
    }

    public MapTitleValue getTitleValue(int index) {
        return titleValues.get(index);
    }

    /**
     * The first value; 0 when there is none.
     */
    public double getFirstTitleValue() {
        // An area with no values counts as 0, the same as an area whose first value is 0.
        return titleValues.isEmpty() ? 0 : titleValues.get(0).getValue();
    }
}
