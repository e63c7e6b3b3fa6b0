package com.fr.stable.xml;

/**
 * Read from and written to XML.
 */
public interface XMLable extends XMLReadable, XMLWriter, Cloneable {
}
