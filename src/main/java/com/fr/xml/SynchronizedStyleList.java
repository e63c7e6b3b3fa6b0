package com.fr.xml;

import com.fr.base.Style;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The styles of a template being written or read: cells refer to a style by its index here, and
 * the list itself is written once as a StyleList element. Each thread has its own list, so files
 * written or read at the same time don't mix.
 */
public class SynchronizedStyleList {

    /**
     * Each thread's list is created on first use. Its entries persist across uses on that thread
     * until clear() runs; deXmlizeStyleList clears first.
     */
    private static final ThreadLocal<SynchronizedStyleList> LIST = new ThreadLocal<SynchronizedStyleList>() {
        protected SynchronizedStyleList initialValue() {
            return new SynchronizedStyleList();
        }
    };

    private final List<Style> styles = new ArrayList<Style>();
    /**
     * Lookup goes by Style equality, so equal styles share one index.
     */
    private final Map<Style, Integer> indexes = new HashMap<Style, Integer>();

    public static SynchronizedStyleList getSynchronizedStyleList() {
        return LIST.get();
    }

    public void clear() {
        styles.clear();
        indexes.clear();
    }

    /**
     * The index of the style, which is added when it is not in the list yet.
     */
    public int indexOfStyle(Style style) {
        Integer index = indexes.get(style);
        if (index == null) {
            // An index is a position in the list, 0 to size-1 in insertion order. xmlizeStyleList
            // writes in that same order, so the indices read back match.
            index = Integer.valueOf(styles.size());
            styles.add(style);
            indexes.put(style, index);
        }
        return index.intValue();
    }

    /**
     * The style at the index; null when there is none.
     */
    public Style getStyle(int index) {
        // An out-of-range index, including a negative one, gives null.
        return index >= 0 && index < styles.size() ? styles.get(index) : null;
    }

    public void xmlizeStyleList(XMLPrintWriter writer) {
        writer.startTAG("StyleList");
        for (Style style : styles) {
            ReportXMLUtils.writeStyle(writer, style);
        }
        writer.end();
    }

    /**
     * Reads the Style children of the StyleList element the reader is at in place of the list.
     */
    public void deXmlizeStyleList(XMLableReader reader) {
        clear();
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader r) {
                if (r.isChildNode() && "Style".equals(r.getTagName())) {
                    // A style equal to one already read gets the earlier index and adds no entry,
                    // which shifts the indices of the styles after it.
                    indexOfStyle(ReportXMLUtils.readStyle(r));
                }
            }
        });
    }
}
