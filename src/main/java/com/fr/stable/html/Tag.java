/*
 * Builds an HTML element from chained calls that record its name, attributes, inline style
 * properties and children, and renders it only when toString is called. Attributes and style
 * properties keep the order they were first set in, and setting one again replaces its value in
 * place. Children are written in the order they were added, nested Tags through their own
 * toString.
 */
package com.fr.stable.html;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An HTML element under construction; toString gives its HTML.
 */
public class Tag {

    private String name;
    private Map<String, String> attributes = new LinkedHashMap<String, String>();
    private Map<String, String> styles = new LinkedHashMap<String, String>();
    // Tags, and strings of HTML.
    private List<Object> children = new ArrayList<Object>();

    public Tag() {
        this("div");
    }

    public Tag(String name) {
        this.name = name;
    }

    public Tag attr(String name, String value) {
        attributes.put(name, value);
        return this;
    }

    /**
     * Adds a CSS class.
     */
    public Tag cls(String cls) {
        // Appends to any class already set, so cls("a").cls("b") gives class="a b".
        String old = attributes.get("class");
        return attr("class", old == null ? cls : old + " " + cls);
    }

    public Tag ids(String id) {
        return attr("id", id);
    }

    /**
     * Sets one property of the inline style.
     */
    public Tag css(String property, String value) {
        styles.put(property, value);
        return this;
    }

    public Tag sub(Tag child) {
        children.add(child);
        return this;
    }

    /**
     * Adds text, written with its markup characters escaped.
     */
    public Tag text(String text) {
        // The text is escaped when it is added, so toString writes the stored string unchanged.
        children.add(escape(text));
        return this;
    }

    /**
     * Adds HTML as it is.
     */
    public Tag html(String html) {
        children.add(html);
        return this;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder("<").append(name);
        for (Map.Entry<String, String> e : attributes.entrySet()) {
            // An attribute whose value is null is left out of the output.
            if (e.getValue() != null) {
                sb.append(' ').append(e.getKey()).append("=\"").append(escape(e.getValue())).append('"');
            }
        }
        if (!styles.isEmpty()) {
            sb.append(" style=\"");
            for (Map.Entry<String, String> e : styles.entrySet()) {
                sb.append(e.getKey()).append(':').append(escape(e.getValue())).append(';');
            }
            sb.append('"');
        }
        sb.append('>');
        // Example: new Tag().cls("a").css("color", "red").text("x<y") renders as <div class="a"
        // style="color:red;">x&lt;y</div>; the end tag is always written, even when there are no
        // children.
        for (Object child : children) {
            sb.append(child);
        }
        return sb.append("</").append(name).append('>').toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }
}
