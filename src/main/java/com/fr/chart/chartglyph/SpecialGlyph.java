package com.fr.chart.chartglyph;

import com.fr.base.chart.Glyph;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

/**
 * A glyph that is not laid out in a rectangle of its own: a data point, a series, a line.
 */
public abstract class SpecialGlyph extends Glyph {

    /**
     * The glyph for the browser's chart; the subclasses add what they draw from.
     */
    public JSONObject toJSONObject(Repository repo) throws JSONException {
        // This starts empty, so subclasses can put their own keys on the object super returns.
        return new JSONObject();
    }
}
