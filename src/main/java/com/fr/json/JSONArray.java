package com.fr.json;

/**
 * A JSON array, on org.json. Parsed nested objects and arrays are of this package's types, and
 * failures are this package's JSONException.
 */
public class JSONArray extends org.json.JSONArray {

    public JSONArray() {
        super();
    }

    public JSONArray(String source) throws JSONException {
        super();
        try {
            // Parsed by org.json, then copied element by element so nested objects and arrays
            // become this package's types.
            fill(new org.json.JSONArray(source));
        } catch (org.json.JSONException e) {
            // Only the message is kept, rethrown as this package's type.
            throw new JSONException(e.getMessage());
        }
    }

    void fill(org.json.JSONArray parsed) {
        for (int i = 0; i < parsed.length(); i++) {
            super.put(JSONObject.fromParsed(parsed.get(i)));
        }
    }

    public Object get(int index) throws JSONException {
        try {
            return super.get(index);
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage());
        }
    }
}
