/*
 * Keeps one shared registry of connections in a LinkedHashMap keyed by name. It is filled lazily
 * from the resources file on the first getInstance and again after an environment change, which
 * empties the map and clears the read flag. The lazy read, lookups and puts all lock the singleton
 * itself, so loading and lookups do not interleave. writeXML emits the entries in insertion order,
 * each tagged with its implementation class name.
 */
package com.fr.file;

import com.fr.data.core.DataCoreXmlUtils;
import com.fr.data.impl.Connection;
import com.fr.general.GeneralContext;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The named data connections of the server, in the order they were put: those of datasource.xml
 * in the environment's resources (a Connection element with a name attribute each), read at the
 * first use in an environment, and those put since.
 */
public class DatasourceManager extends XMLFileManager {

    private static final DatasourceManager INSTANCE = new DatasourceManager();

    static {
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            public void envChanged() {
                synchronized (INSTANCE) {
                    INSTANCE.connections.clear();
                    INSTANCE.read = false;
                }
            }
        });
    }

    private final Map<String, Connection> connections = new LinkedHashMap<String, Connection>();
    private boolean read;

    private DatasourceManager() {
    }

    public static DatasourceManager getInstance() {
        synchronized (INSTANCE) {
            if (!INSTANCE.read) {
                // The flag is set before reading, so a missing or unreadable file is not read
                // again until the next environment change.
                INSTANCE.read = true;
                INSTANCE.readXMLFile();
            }
        }
        return INSTANCE;
    }

    public String fileName() {
        return "datasource.xml";
    }

    public synchronized Iterator getConnectionNameIterator() {
        // Iterates a snapshot copy, so a caller can walk the names while connections are being
        // added without a ConcurrentModificationException.
        return new LinkedHashMap<String, Connection>(connections).keySet().iterator();
    }

    public synchronized Connection getConnection(String name) {
        return connections.get(name);
    }

    public synchronized void putConnection(String name, Connection connection) {
        // A repeated name replaces the old connection but keeps that name's original position in
        // the order.
        connections.put(name, connection);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Connection".equals(reader.getTagName())) {
            String name = reader.getAttrAsString("name", null);
            Connection connection = DataCoreXmlUtils.readXMLConnection(reader);
            // Elements with no name attribute, or from which no connection is read, are skipped
            // silently.
            if (name != null && connection != null) {
                putConnection(name, connection);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("DatasourceManager");
        for (Map.Entry<String, Connection> e : connections.entrySet()) {
            writer.startTAG("Connection").attr("name", e.getKey()).attr("class", e.getValue().getClass().getName());
            // Only connections that can write themselves get a body; the others are written with
            // just their name and class attributes.
            if (e.getValue() instanceof XMLWriter) {
                ((XMLWriter) e.getValue()).writeXML(writer);
            }
            writer.end();
        }
        writer.end();
    }
}
