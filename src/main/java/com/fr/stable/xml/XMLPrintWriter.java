/*
 * Streams XML to a writer as the calls arrive, keeping a stack of open element names so that end()
 * knows which tag to close. A start tag is left without its '>' until content, a child or end()
 * follows; this lets attr calls add to it and lets an element with no content close as "<A/>".
 * Attributes are valid only straight after startTAG.
 */
package com.fr.stable.xml;

import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Writes XML with chained calls: startTAG("A").attr("x", "1").textNode("t").end().
 */
public class XMLPrintWriter {

    private final PrintWriter out;
    private final Deque<String> tags = new ArrayDeque<String>();
    // The start tag written last is still waiting for its '>'.
    private boolean open = false;

    private XMLPrintWriter(Writer writer) {
        this.out = new PrintWriter(writer);
    }

    public static XMLPrintWriter create(Writer writer) {
        return new XMLPrintWriter(writer);
    }

    public XMLPrintWriter startTAG(String tag) {
        closeStart();
        out.print('<');
        out.print(tag);
        tags.push(tag);
        open = true;
        return this;
    }

    public XMLPrintWriter attr(String name, String value) {
        // A null value writes no attribute at all.
        if (value != null) {
            out.print(' ');
            out.print(name);
            out.print("=\"");
            out.print(escape(value));
            out.print('"');
        }
        return this;
    }

    public XMLPrintWriter attr(String name, int value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter attr(String name, long value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter attr(String name, double value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter attr(String name, boolean value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter textNode(String text) {
        // Even textNode(null) closes the start tag, so startTAG("A").textNode(null).end() gives
        // "<A></A>" rather than "<A/>".
        closeStart();
        if (text != null) {
            out.print(escape(text));
        }
        return this;
    }

    /**
     * Closes the element started last.
     */
    public XMLPrintWriter end() {
        // When end() is called more often than startTAG(), the stack is empty and ArrayDeque.pop
        // throws NoSuchElementException.
        String tag = tags.pop();
        if (open) {
            // Nothing has been written since startTAG, so startTAG("A").attr("x", 1).end() gives
            // <A x="1"/>.
            out.print("/>");
            open = false;
        } else {
            out.print("</");
            out.print(tag);
            out.print('>');
        }
        return this;
    }

    public void flush() {
        out.flush();
    }

    private void closeStart() {
        if (open) {
            out.print('>');
            open = false;
        }
    }

    private static String escape(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
