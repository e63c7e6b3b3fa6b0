package com.fr.form.ui;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

/**
 * A control that shows a text; autoLine wraps it.
 */
public class Label extends Widget {

    /**
     * Text wraps unless turned off.
     */
    private boolean autoLine = true;

    public boolean isAutoLine() {
        return autoLine;
    }

    public void setAutoLine(boolean autoLine) {
        this.autoLine = autoLine;
    }

    /**
     * A text on the toolbar, set by the scripts of its listeners.
     */
    public JSONObject createJSONConfig(Repository repo) throws JSONException {
        // Adds the type to the listeners the parent puts in.
        return super.createJSONConfig(repo).put("type", "label");
    }
}
