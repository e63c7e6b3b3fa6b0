/*
 * Exercises JSONUtils through its decoding and helper calls. jsonDecode turns text into numbers,
 * nested JSON objects and arrays, or null. JSONArrayToList flattens nested arrays. objectDecode
 * maps special JSON objects to Java values. putRectangle builds an object from four numbers. Each
 * test is independent and builds its inputs inline.
 */
package com.fr.json;

import com.fr.stable.Primitive;

import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class JSONUtilsTest {

    @Test
    public void decodeValuesAndFlattenArrays() throws Exception {
        assertEquals(5, JSONUtils.jsonDecode("5"));
        // Empty text decodes to null rather than throwing, unlike the unbalanced "{" in the
        // exception test below.
        assertNull(JSONUtils.jsonDecode(""));
        Object decoded = JSONUtils.jsonDecode("{\"a\":[1,{\"b\":2}]}");
        assertTrue(decoded instanceof JSONObject);
        assertTrue(((JSONObject) decoded).get("a") instanceof JSONArray);

        // Flattening is depth-first, so [1,[2,[3]],"x"] lists 1, 2, 3 and "x" with no nesting
        // left.
        assertEquals(Arrays.asList(1, 2, 3, "x"), JSONUtils.JSONArrayToList(new JSONArray("[1,[2,[3]],\"x\"]")));
        assertNull(JSONUtils.JSONArrayToList(null));
    }

    @Test
    public void objectDecodeRules() throws Exception {
        // An object whose __time__ holds a long becomes the Date of that many milliseconds.
        assertEquals(new Date(1700000000000L), JSONUtils.objectDecode(new JSONObject("{\"__time__\":1700000000000}")));
        // a time that is not a long leaves the object as it is
        JSONObject notLong = new JSONObject("{\"__time__\":\"x\"}");
        assertSame(notLong, JSONUtils.objectDecode(notLong));
        // The JSON null sentinel maps to the single Primitive.NULL instance, so identity is
        // checked.
        assertSame(Primitive.NULL, JSONUtils.objectDecode(JSONObject.NULL));
        assertEquals("plain", JSONUtils.objectDecode("plain"));
    }

    @Test(expected = JSONException.class)
    public void unparsableTextIsAJSONException() throws Exception {
        JSONUtils.jsonDecode("{");
    }

    @Test
    public void rectangle() throws Exception {
        JSONObject jo = JSONUtils.putRectangle(1, 2, 3, 4);
        // Values are compared as doubles so the check holds whatever numeric type was stored; the
        // arguments land in x, y, width, height order, giving x 1 and height 4.
        assertEquals(4.0, ((Number) jo.get("height")).doubleValue(), 0);
        assertEquals(1.0, ((Number) jo.get("x")).doubleValue(), 0);
    }
}
