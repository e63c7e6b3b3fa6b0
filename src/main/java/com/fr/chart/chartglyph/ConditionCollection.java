package com.fr.chart.chartglyph;

import com.fr.chart.base.AttrContents;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import java.io.Serializable;

/**
 * The attributes of the series and points of a plot (label contents, colours, trend lines...),
 * looked up by their class. It holds those that apply to every point: the label contents.
 */
public class ConditionCollection implements Serializable, Cloneable {

    private AttrContents defaultContents = new AttrContents();

    /**
     * The attribute of the class that applies to the point or series; the given default when
     * none does.
     */
    public Object getDataSeriesCondition(Class clazz, Object pointOrSeries, Object defaultValue) {
        // The answer is the same for every point and series. Only classes that defaultContents is
        // an instance of get it.
        return clazz.isInstance(defaultContents) ? defaultContents : defaultValue;
    }

    public boolean equals(Object ob) {
        return ob instanceof ConditionCollection && ((ConditionCollection) ob).defaultContents.equals(defaultContents);
    }

    public int hashCode() {
        return defaultContents.hashCode();
    }

    public Object clone() throws CloneNotSupportedException {
        ConditionCollection cloned = (ConditionCollection) super.clone();
        // Contents are copied, so a clone can change its own without touching this one.
        cloned.defaultContents = (AttrContents) defaultContents.clone();
        return cloned;
    }

    /**
     * The label contents of each series, in the order of the series.
     */
    public JSONObject toJSONObject(Repository repo, DataSeries[] series) throws JSONException {
        JSONArray contents = new JSONArray();
        // A null array of series gives an empty list.
        for (int i = 0; series != null && i < series.length; i++) {
            // The lookup with AttrContents.class always yields defaultContents here, never the
            // null default.
            contents.put(((AttrContents) getDataSeriesCondition(AttrContents.class, series[i], null)).toJSONObject(repo));
        }
        return new JSONObject().put("seriesAttrContents", contents);
    }
}
