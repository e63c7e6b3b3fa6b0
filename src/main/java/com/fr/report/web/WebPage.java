package com.fr.report.web;

import com.fr.form.event.Listener;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings of the page view of a template: its toolbars (none: the default ones), whether it
 * scales to fit an iframe, and the scripts run on its events.
 */
public class WebPage {

    private ToolBarManager[] toolBarManagers;
    private boolean autoScaleWhenEmbeddedInIframe;
    private final List<Listener> listeners = new ArrayList<Listener>();

    public ToolBarManager[] getToolBarManagers() {
        return toolBarManagers;
    }

    public boolean isAutoScaleWhenEmbeddedInIframe() {
        return autoScaleWhenEmbeddedInIframe;
    }

    /**
     * The event listeners for the browser, each its event name and target; null when there are
     * none.
     */
    public JSONArray createJSONListener(Repository repo) {
        if (listeners.isEmpty()) {
            return null;
        }
        JSONArray ja = new JSONArray();
        for (Listener listener : listeners) {
            ja.put(new JSONObject().put("eventName", listener.getEventName()).put("target", listener.getTargetWidget()));
        }
        return ja;
    }
}
