/*
 * Wraps org.json's JSONObject. Text parsed through the String constructor becomes a tree of this
 * package's JSONObject and JSONArray, built by fill and fromParsed calling each other down the
 * nesting. get and put raise this package's JSONException in place of org.json's.
 */
package com.fr.json;

/**
 * A JSON object, on org.json. Parsed nested objects and arrays are of this package's types, and
 * failures are this package's JSONException.
 */
public class JSONObject extends org.json.JSONObject {

    public JSONObject() {
        super();
    }

    public JSONObject(String source) throws JSONException {
        super();
        // The text is parsed into a plain org.json object first and its entries are then copied
        // in, so a parse failure keeps org.json's message under this package's exception type.
        try {
            fill(new org.json.JSONObject(source));
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage());
        }
    }

    private void fill(org.json.JSONObject parsed) {
        for (String key : parsed.keySet()) {
            super.put(key, fromParsed(parsed.get(key)));
        }
    }

    /**
     * Turns the org.json objects and arrays of a parsed value into this package's.
     */
    static Object fromParsed(Object value) {
        // The second test keeps an already converted value from being copied again; strings,
        // numbers and other leaf values pass through unchanged.
        if (value instanceof org.json.JSONObject && !(value instanceof JSONObject)) {
            JSONObject jo = new JSONObject();
            jo.fill((org.json.JSONObject) value);
            return jo;
        }
        if (value instanceof org.json.JSONArray && !(value instanceof JSONArray)) {
            JSONArray ja = new JSONArray();
            ja.fill((org.json.JSONArray) value);
            return ja;
        }
        return value;
    }

    public Object get(String key) throws JSONException {
        try {
            return super.get(key);
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage());
        }
    }

    public JSONObject put(String key, Object value) throws JSONException {
        try {
            super.put(key, value);
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage());
        }
        return this;
    }

    /**
     * The primitive overloads box the value and go through put(String, Object), so their failures
     * are wrapped the same way and they return this for chaining.
     */
    public JSONObject put(String key, boolean value) throws JSONException {
        return put(key, Boolean.valueOf(value));
    }

    public JSONObject put(String key, double value) throws JSONException {
        return put(key, Double.valueOf(value));
    }

    public JSONObject put(String key, int value) throws JSONException {
        return put(key, Integer.valueOf(value));
    }

    public JSONObject put(String key, long value) throws JSONException {
        return put(key, Long.valueOf(value));
    }
}
