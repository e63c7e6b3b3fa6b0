package com.fr.stable.xml;

/**
 * Reads itself from an XML element: once for the element's own attributes (isAttr), then once
 * for each child element (isChildNode).
 */
public interface XMLReadable {

    /**
     * Check isAttr or isChildNode first, since the same method serves both passes.
     */
    void readXML(XMLableReader reader);
}
