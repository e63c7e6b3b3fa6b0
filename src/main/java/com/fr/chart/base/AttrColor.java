/*
 * Holds one colour of a chart series, possibly null, and writes it for the browser as a CSS colour
 * under seriesColor. Equality and hash follow the colour.
 */
package com.fr.chart.base;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;
import com.fr.stable.web.Repository;

import java.awt.Color;
import java.io.Serializable;

/**
 * The colour of a series (or of a line); null for none.
 */
public class AttrColor implements Serializable, Cloneable {

    private Color seriesColor;

    public AttrColor(Color seriesColor) {
        this.seriesColor = seriesColor;
    }

    public Color getSeriesColor() {
        return seriesColor;
    }

    public JSONObject toJSONObject(Repository repo) throws JSONException {
        // A null colour is put as a null value rather than converted.
        return new JSONObject().put("seriesColor", seriesColor == null ? null : StableUtils.javaColorToCSSColor(seriesColor));
    }

    public boolean equals(Object o) {
        return o instanceof AttrColor && ComparatorUtils.equals(((AttrColor) o).seriesColor, seriesColor);
    }

    public int hashCode() {
        return seriesColor == null ? 0 : seriesColor.hashCode();
    }

    public Object clone() throws CloneNotSupportedException {
        // The copy is shallow and shares the Color, which cannot change.
        return super.clone();
    }
}
