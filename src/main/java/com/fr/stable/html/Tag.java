package com.fr.stable.html;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An HTML element under construction.
 */
public class Tag {

    private Map<String, String> attributes = new LinkedHashMap<String, String>();

    public Tag attr(String name, String value) {
        attributes.put(name, value);
        return this;
    }
}
