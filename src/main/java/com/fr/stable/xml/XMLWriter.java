package com.fr.stable.xml;

/**
 * Writes itself as XML.
 */
public interface XMLWriter {

    void writeXML(XMLPrintWriter writer);
}
