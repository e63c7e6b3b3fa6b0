package com.fr.stable.xml;

import java.awt.Color;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Walks a parsed XML document for XMLReadable objects. readXMLObject hands the current element
 * to the object twice over: first the element itself (isAttr), then each child element in turn
 * (isChildNode); a child's own children are read only when the object asks for them with another
 * readXMLObject.
 */
public class XMLableReader {

    private Element current;
    private boolean child;
    private XMLVersion version;

    XMLableReader(Element root) {
        this.current = root;
        // DOM gives "" for a missing attribute, so a file without xmlVersion reads as the oldest
        // version.
        this.version = new XMLVersion(root.getAttribute("xmlVersion"));
    }

    /**
     * The version of the file, from its root's xmlVersion attribute.
     */
    public XMLVersion getXMLVersion() {
        return version;
    }

    /**
     * Hands the current element to the object (see above) and gives the object back.
     */
    public Object readXMLObject(XMLReadable readable) {
        // Saved so that current and child are put back in finally, even when readXML throws. A
        // nested readXMLObject on a child thus returns the reader to this element.
        Element element = current;
        boolean oldChild = child;
        try {
            child = false;
            readable.readXML(this);
            NodeList nodes = element.getChildNodes();
            for (int i = 0; i < nodes.getLength(); i++) {
                // Only element children are handed over; text, comments and CDATA are skipped.
                if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
                    current = (Element) nodes.item(i);
                    child = true;
                    readable.readXML(this);
                }
            }
        } finally {
            current = element;
            child = oldChild;
        }
        return readable;
    }

    /**
     * Reads the rest as of the given version (an XMLVersion element's text).
     */
    public void setXmlVersionByString(String version) {
        // Affects only what is read after this call.
        this.version = new XMLVersion(version);
    }

    public boolean isChildNode() {
        return child;
    }

    public boolean isAttr() {
        return !child;
    }

    public String getTagName() {
        return current.getTagName();
    }

    /**
     * The text of the current element, or null when it has none.
     */
    public String getElementValue() {
        StringBuilder sb = new StringBuilder();
        NodeList nodes = current.getChildNodes();
        boolean hasText = false;
        for (int i = 0; i < nodes.getLength(); i++) {
            short type = nodes.item(i).getNodeType();
            // Text and CDATA pieces are joined, but text inside child elements is not. "<A></A>"
            // gives null, as does an element with only child elements.
            if (type == Node.TEXT_NODE || type == Node.CDATA_SECTION_NODE) {
                sb.append(nodes.item(i).getNodeValue());
                hasText = true;
            }
        }
        return hasText ? sb.toString() : null;
    }

    public String getAttrAsString(String name, String defaultValue) {
        // An attribute that is present but empty gives "", not the default.
        return current.hasAttribute(name) ? current.getAttribute(name) : defaultValue;
    }

    public int getAttrAsInt(String name, int defaultValue) {
        String v = getAttrAsString(name, null);
        // Parsed as a double, then truncated toward zero: "12.7" gives 12 and "-1.5" gives -1. An
        // empty value throws NumberFormatException.
        return v == null ? defaultValue : (int) Double.parseDouble(v);
    }

    public long getAttrAsLong(String name, long defaultValue) {
        String v = getAttrAsString(name, null);
        // Values beyond 2^53 lose precision in the double.
        return v == null ? defaultValue : (long) Double.parseDouble(v);
    }

    public double getAttrAsDouble(String name, double defaultValue) {
        String v = getAttrAsString(name, null);
        return v == null ? defaultValue : Double.parseDouble(v);
    }

    public boolean getAttrAsBoolean(String name, boolean defaultValue) {
        String v = getAttrAsString(name, null);
        // Only "true", in any case, gives true; any other text gives false.
        return v == null ? defaultValue : Boolean.valueOf(v).booleanValue();
    }

    /**
     * A colour written as its ARGB integer.
     */
    public Color getAttrAsColor(String name, Color defaultValue) {
        String v = getAttrAsString(name, null);
        // Parsed as a long and cut to 32 bits, so "4294901760" and "-65536" give the same colour,
        // 0xFFFF0000. The true flag keeps the alpha byte.
        return v == null ? defaultValue : new Color((int) Long.parseLong(v), true);
    }
}
