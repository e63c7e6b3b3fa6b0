package com.fr.json;

/**
 * A JSON text or value that can't be had.
 */
public class JSONException extends org.json.JSONException {

    /**
     * It extends org.json's exception, so handlers of that type still catch it.
     */
    public JSONException(String message) {
        super(message);
    }
}
