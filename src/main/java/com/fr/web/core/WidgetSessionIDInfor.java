package com.fr.web.core;

import com.fr.form.FormElementCaseResultProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * The view of a form: it also keeps the computed grids of the form by name.
 */
public class WidgetSessionIDInfor extends SessionIDInfor {

    /**
     * Guarded by this object's lock, the same lock the attachment methods use.
     */
    private final Map<String, FormElementCaseResultProvider> results = new HashMap<String, FormElementCaseResultProvider>();

    public WidgetSessionIDInfor(String sessionID) {
        super(sessionID);
    }

    /**
     * Null when no grid is kept under the name; a later put under the same name replaces the
     * earlier grid.
     */
    public synchronized FormElementCaseResultProvider getElementCaseResult(String name) {
        return results.get(name);
    }

    public synchronized void putElementCaseResult(String name, FormElementCaseResultProvider result) {
        results.put(name, result);
    }
}
