package com.fr.form.event;

import com.fr.js.JavaScript;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import java.io.Serializable;

/**
 * A script run when an event happens on a target (a widget, or the content pane).
 */
public class Listener implements Serializable {

    /**
     * Null means the widget the listener belongs to.
     */
    private final String targetWidget;
    private final String eventName;
    private final JavaScript action;

    /**
     * Serializing a listener serializes its action too, so the JavaScript given has to be
     * serializable.
     */
    public Listener(String targetWidget, String eventName, JavaScript action) {
        this.targetWidget = targetWidget;
        this.eventName = eventName;
        this.action = action;
    }

    public String getTargetWidget() {
        return targetWidget;
    }

    public String getEventName() {
        return eventName;
    }

    public JavaScript getAction() {
        return action;
    }

    /**
     * The listener for the browser: its event name, its target (none: the widget it belongs to)
     * and its script.
     */
    public JSONObject createJSONConfig(Repository repo) throws JSONException {
        // The action becomes JSON through the same repository as the rest of the config.
        return new JSONObject().put("eventName", eventName).put("target", targetWidget).put("action", action.createJSONObject(repo));
    }
}
