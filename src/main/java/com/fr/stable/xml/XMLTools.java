package com.fr.stable.xml;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads XMLReadable objects from streams.
 */
public class XMLTools {

    private XMLTools() {
    }

    /**
     * Parses the stream and hands its root element to the object.
     */
    public static void readInputStreamXML(XMLReadable readable, InputStream in) throws Exception {
        // A new factory on each call, with its defaults: namespaces are not processed.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        new XMLableReader(factory.newDocumentBuilder().parse(in).getDocumentElement()).readXMLObject(readable);
    }
}
