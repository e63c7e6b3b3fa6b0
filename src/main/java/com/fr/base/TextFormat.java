/*
 * A single shared Format that writes a value's text through Utils.objectToString and parses by
 * taking the rest of the string.
 */
package com.fr.base;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

/**
 * The format of a value shown as text: its text as it is.
 */
public class TextFormat extends Format {

    private static final TextFormat INSTANCE = new TextFormat();

    private TextFormat() {
    }

    public static TextFormat getInstance() {
        return INSTANCE;
    }

    public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
        return toAppendTo.append(Utils.objectToString(obj));
    }

    public Object parseObject(String source, ParsePosition pos) {
        // Parsing never fails: all text from the position on is returned and the position moves to
        // the end. For example, "abc" at index 1 gives "bc".
        String rest = source.substring(pos.getIndex());
        pos.setIndex(source.length());
        return rest;
    }
}
