package com.fr.json;

import com.fr.stable.Primitive;
import com.fr.stable.StableUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A utility class that works with JSON.
 *
 */
public class JSONUtils {

    /**
     * @param o the object to decode.
     * @return JSONObject in a Java object
     * @throws JSONException could be thrown when create a JSONObject.
     */
    public static Object objectDecode(Object o) throws JSONException {
        // Only a JSONObject or JSON null is converted; every other value is returned unchanged.
        Object ret = o;

        if (o instanceof JSONObject) {
            JSONObject jo = (JSONObject) o;

            // "__time__" is checked first, so an object with both keys is never treated as an
            // attachment; a non-Long time value leaves the object unchanged.
            if (jo.has("__time__")) {
                Object kv = jo.get("__time__");
                if (kv instanceof Long) {
                    ret = new Date((Long) kv);
                }
            } else if (jo.has("attach_id")) {
                Object kv = jo.get("attach_id");
                if (kv instanceof String) {
                    ret = StableUtils.invokeMethod("com.fr.cache.AttachmentSource", "getAttachment", new Class[]{String.class}, new Object[]{kv});
                }
            }
        }else if (JSONObject.NULL.equals(o)) {
            ret = Primitive.NULL;
        }

        return ret;
    }

    /**
     * @param jo the object to fill, or null to create a new one
     * @param x rectangle.x
     * @param y rectangle.y
     * @param width rectangle.width
     * @param height rectangle.height
     * @throws JSONException could be thrown when manipulate a JSONObject
     */
    public static JSONObject putRectangle(JSONObject jo, double x, double y, double width, double height) throws JSONException {
        if (jo == null) {
            jo = new JSONObject();
        }

        return jo.put("x", x).put("y", y).put("width", width).put("height", height);
    }

    /**
     * Convenience method for above method.
     */
    public static JSONObject putRectangle(double x, double y, double width, double height) throws JSONException {
        return putRectangle(null, x, y, width, height);
    }

    /**
     * @param str the JSON string to decode.
     * @throws JSONException could be thrown when the string cannot be parsed
     * @return the decoded object, or null when the parameter is empty
     */
    public static Object jsonDecode(String str) throws JSONException {
        // Wrapping in brackets lets a bare value parse, e.g. "5" becomes "[5]"; an empty string
        // gives an empty array, hence null.
        JSONArray ja = new JSONArray("[" + str + "]");

        return ja.length() == 0 ? null : ja.get(0);
    }

    /**
     * 将JSONArray转换成List
     *
     * @param ja JSONArray
     * @return List
     */
    public static List JSONArrayToList(JSONArray ja) {
        // Null input gives null, not an empty list.
        if (ja == null) {
            return null;
        }

        List list = new ArrayList();

        for (int i = 0; i < ja.length(); i++) {
            try {
                // Nested arrays are flattened into one list, e.g. [1,[2,[3]]] gives [1,2,3];
                // elements whose read fails are skipped.
                if (ja.get(i) instanceof JSONArray) {

                    // 多维数组递归
                    list.addAll(JSONArrayToList((JSONArray) ja.get(i)));
                } else {
                    list.add(ja.get(i));
                }
            } catch (JSONException ignore) {

            }
        }

        return list;
    }
}
