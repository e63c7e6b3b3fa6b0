/*
 * Wraps fixed script text as a script without parameters, whose JSON form carries a type tag and
 * the text.
 */
package com.fr.js;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.ParameterProvider;
import com.fr.stable.web.Repository;

import java.io.Serializable;

/**
 * A script given as its text, with no parameters.
 */
public class JavaScriptImpl implements JavaScript, Serializable {

    private final String content;

    public JavaScriptImpl(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public ParameterProvider[] getParameters() {
        // Returns a new empty array on each call.
        return new ParameterProvider[0];
    }

    public JSONObject createJSONObject(Repository repo) throws JSONException {
        // For example, content "f()" gives {"type":"JavaScriptImpl","content":"f()"}.
        return new JSONObject().put("type", "JavaScriptImpl").put("content", content);
    }
}
