package com.fr.base.parameter;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

/**
 * The parameter panel of a template: the form of widgets in which the parameters are filled in
 * before the report is computed.
 */
public interface ParameterUI {

    /**
     * The panel's configuration for the browser: the given settings of its window with the form's
     * widgets added.
     */
    JSONObject executedFormJS(Repository repo, JSONObject jo) throws JSONException;
}
