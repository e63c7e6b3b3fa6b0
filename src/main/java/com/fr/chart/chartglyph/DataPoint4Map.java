package com.fr.chart.chartglyph;

import com.fr.chart.chartdata.MapAreaValue;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

/**
 * A data point of a map: an area of the map of its series name, with the map it was reached from,
 * its layer, the map it leads to and all its values.
 */
public class DataPoint4Map extends DataPoint {

    private String nameFrom;
    private int layerIndex;
    private boolean hasNextTo;
    private String nameLayerTo;
    private MapAreaValue areaValue;

    public void setNameFrom(String nameFrom) {
        this.nameFrom = nameFrom;
    }

    public void setLayerIndex(int layerIndex) {
        this.layerIndex = layerIndex;
    }

    /**
     * Whether this area leads to another map, named by nameLayerTo.
     */
    public boolean isHasNextTo() {
        return hasNextTo;
    }

    public void setHasNextTo(boolean hasNextTo) {
        this.hasNextTo = hasNextTo;
    }

    public void setNameLayerTo(String nameLayerTo) {
        this.nameLayerTo = nameLayerTo;
    }

    public MapAreaValue getAreaValue() {
        return areaValue;
    }

    public void setAreaValue(MapAreaValue areaValue) {
        this.areaValue = areaValue;
    }

    public JSONObject toJSONObject(Repository repo) throws JSONException {
        // The area values are not written. Only the names, layer and hasNextTo go with the point's
        // own fields.
        return super.toJSONObject(repo).put("nameFrom", nameFrom).put("layerIndex", layerIndex)
                .put("hasNextTo", hasNextTo).put("nameLayerTo", nameLayerTo);
    }
}
