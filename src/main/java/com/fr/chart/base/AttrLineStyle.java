/*
 * Wraps one border style code that is fixed at construction. Equality, hashing and the JSON form
 * all read that code alone, so two instances with the same code are interchangeable.
 */
package com.fr.chart.base;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import java.io.Serializable;

/**
 * The style of a line, a border style code (see GraphHelper).
 */
public class AttrLineStyle implements Serializable, Cloneable {

    private int lineStyle;

    public AttrLineStyle(int lineStyle) {
        this.lineStyle = lineStyle;
    }

    public int getLineStyle() {
        return lineStyle;
    }

    public JSONObject toJSONObject(Repository repo) throws JSONException {
        return new JSONObject().put("lineStyle", lineStyle);
    }

    public boolean equals(Object o) {
        return o instanceof AttrLineStyle && ((AttrLineStyle) o).lineStyle == lineStyle;
    }

    /**
     * Returning the code itself keeps the hash consistent with equals, which compares nothing
     * else.
     */
    public int hashCode() {
        return lineStyle;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
