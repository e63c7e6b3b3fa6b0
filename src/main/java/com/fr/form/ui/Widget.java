package com.fr.form.ui;

import com.fr.form.event.Listener;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A control of a form or of a cell in write mode, with the listeners its events run and its
 * size in pixels.
 */
public abstract class Widget implements Cloneable, Serializable {

    /**
     * The clone gets a list of its own, so listeners added to either object stay apart.
     */
    private List<Listener> listeners = new ArrayList<Listener>();
    private int contentWidth;
    private int contentHeight;

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public int getListenerSize() {
        return listeners.size();
    }

    public Listener getListener(int index) {
        return listeners.get(index);
    }

    /**
     * The listeners the control runs in the browser: those added to it.
     */
    public Listener[] createListeners(Repository repo) {
        // A fresh array, so changing it leaves the widget's listeners as they are. Subclasses may
        // answer with more listeners than were added.
        return listeners.toArray(new Listener[listeners.size()]);
    }

    /**
     * The control for the page's toolbar: its listeners; a control the page shows (a button or a
     * label) adds its type.
     */
    public JSONObject createJSONConfig(Repository repo) throws JSONException {
        JSONArray listeners = new JSONArray();
        // The listeners keep their order in the array.
        for (Listener listener : createListeners(repo)) {
            listeners.put(listener.createJSONConfig(repo));
        }
        // Subclasses put their own keys, such as type, onto this object.
        return new JSONObject().put("listeners", listeners);
    }

    public int getContentWidth() {
        return contentWidth;
    }

    public int getContentHeight() {
        return contentHeight;
    }

    public void setContentSize(int width, int height) {
        this.contentWidth = width;
        this.contentHeight = height;
    }

    public Object clone() throws CloneNotSupportedException {
        Widget cloned = (Widget) super.clone();
        // The list is new but the Listener objects in it are shared.
        cloned.listeners = new ArrayList<Listener>(listeners);
        return cloned;
    }
}
