package com.fr.chart.chartdata;

import com.fr.base.chartdata.ChartData;

import java.util.HashMap;
import java.util.Map;

/**
 * The data of a map chart: the values of its areas, by the areas' data names. With layers, an
 * area that leads to a map of its own (a lower layer) takes the sum of that map's areas.
 */
public class MapChartData extends ChartData {

    private final boolean hasLayerTo;
    private Map<String, MapAreaValue> mapData = new HashMap<String, MapAreaValue>();

    public MapChartData() {
        this(false);
    }

    public MapChartData(boolean hasLayerTo) {
        this.hasLayerTo = hasLayerTo;
    }

    public void addMapData(String name, MapAreaValue value) {
        // A second value under the same name replaces the first one.
        mapData.put(name, value);
    }

    /**
     * The values of the area; an empty value (never null) for an area without data.
     */
    public MapAreaValue getMapData(String name) {
        MapAreaValue value = mapData.get(name);
        // A missing area gets a new empty value on each call. Adding to that value does not store
        // it in the map.
        return value == null ? new MapAreaValue() : value;
    }

    public boolean isHasLayerTo() {
        return hasLayerTo;
    }
}
