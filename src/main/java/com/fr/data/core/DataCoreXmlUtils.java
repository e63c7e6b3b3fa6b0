package com.fr.data.core;

import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.data.impl.Connection;
import com.fr.general.data.Condition;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * Conditions and data connections in XML: a Condition (Connection) element whose class attribute
 * names the condition's (connection's) class, its own XML inside.
 */
public class DataCoreXmlUtils {

    private DataCoreXmlUtils() {
    }

    /**
     * The condition of the Condition element the reader is at; null when its class can't be had.
     */
    public static Condition readCondition(XMLableReader reader) {
        // Reads what writeXMLCondition writes, going through GeneralXMLTools in both directions.
        return (Condition) GeneralXMLTools.readXMLable(reader);
    }

    /**
     * The connection of the Connection element the reader is at; null when its class can't be had.
     */
    public static Connection readXMLConnection(XMLableReader reader) {
        try {
            // An unknown class, one without an accessible no-argument constructor, or one that is
            // not a Connection all end in the catch and give null.
            Connection connection = (Connection) GeneralUtils.classForName(reader.getAttrAsString("class", null)).newInstance();
            // A connection that reads no XML keeps its default state.
            if (connection instanceof XMLReadable) {
                reader.readXMLObject((XMLReadable) connection);
            }
            return connection;
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    public static void writeXMLConnection(XMLPrintWriter writer, Connection connection) {
        writer.startTAG("Connection").attr("class", connection.getClass().getName());
        // For a connection that writes no XML, only its class is written, so reading it back gives
        // a fresh instance.
        if (connection instanceof XMLWriter) {
            ((XMLWriter) connection).writeXML(writer);
        }
        writer.end();
    }

    public static void writeXMLCondition(XMLPrintWriter writer, Condition condition) {
        GeneralXMLTools.writeXMLable(writer, "Condition", condition);
    }
}
