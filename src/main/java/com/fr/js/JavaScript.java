package com.fr.js;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.ParameterProvider;
import com.fr.stable.web.Repository;

/**
 * A script run in the browser.
 */
public interface JavaScript {

    /**
     * The parameters handed to the script; an empty array when none.
     */
    ParameterProvider[] getParameters();

    /**
     * The script as the browser gets it.
     */
    JSONObject createJSONObject(Repository repo) throws JSONException;
}
