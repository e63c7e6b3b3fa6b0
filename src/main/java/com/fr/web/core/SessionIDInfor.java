package com.fr.web.core;

import com.fr.data.TableDataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the server keeps for a view opened in a browser: its id and the objects (images...) its
 * pages link to, fetched by their index.
 */
public class SessionIDInfor {

    private final String sessionID;
    private final List<Object> attachments = new ArrayList<Object>();
    private final Map<String, Object> parameterMap = new HashMap<String, Object>();

    public SessionIDInfor(String sessionID) {
        this.sessionID = sessionID;
    }

    public String getSessionID() {
        return sessionID;
    }

    /**
     * The parameters the view computes its template with (kept the same through its requests).
     */
    public Map<String, Object> getParameterMap4Execute4Consisent() {
        // The same map as getParameterMap4Execute, so a change through either is seen by both.
        return parameterMap;
    }

    /**
     * Keeps the object and gives its index.
     */
    public synchronized int checkoutObject(Object object) {
        attachments.add(object);
        // The index is the list position, and objects are never removed, so an index stays valid
        // for the life of the view; the third object kept gets 2.
        return attachments.size() - 1;
    }

    public synchronized Object getCheckedOutObject(int index) {
        // An index out of range gives null, not an exception.
        return index >= 0 && index < attachments.size() ? attachments.get(index) : null;
    }

    /**
     * The parameters the view is computed with, by name; the map is the view's own.
     */
    public Map<String, Object> getParameterMap4Execute() {
        return parameterMap;
    }

    /**
     * Where the view finds its data sets by name; a plain view has none.
     */
    public TableDataSource getTableDataSource() {
        return null;
    }
}
