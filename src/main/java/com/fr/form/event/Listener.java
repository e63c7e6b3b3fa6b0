package com.fr.form.event;

import com.fr.js.JavaScript;

import java.io.Serializable;

/**
 * A script run when an event happens on a target (a widget, or the content pane).
 */
public class Listener implements Serializable {

    private final String targetWidget;
    private final String eventName;
    private final JavaScript action;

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
}
