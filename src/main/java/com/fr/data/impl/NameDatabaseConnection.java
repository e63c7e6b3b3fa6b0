/*
 * Forwards each connection request to whatever connection DatasourceManager holds under the stored
 * name at that moment, so replacing that entry takes effect on the next call. The name is read
 * from and written to XML, and equality and hashing depend on it alone.
 */
package com.fr.data.impl;

import com.fr.file.DatasourceManager;
import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * A data connection by the name it has in DatasourceManager, looked up at each use. In XML a
 * DatabaseName element holding the name.
 */
public class NameDatabaseConnection implements Connection, XMLable {

    private String name;

    public NameDatabaseConnection() {
    }

    public NameDatabaseConnection(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Looked up on every call and never cached; a name with no entry fails with
     * IllegalStateException instead of handing null to the caller.
     */
    private Connection getConnection() {
        Connection connection = DatasourceManager.getInstance().getConnection(name);
        if (connection == null) {
            throw new IllegalStateException("No data connection named " + name);
        }
        return connection;
    }

    public java.sql.Connection createConnection() throws Exception {
        return getConnection().createConnection();
    }

    public String getDriver() {
        return getConnection().getDriver();
    }

    public String getOriginalCharsetName() {
        return getConnection().getOriginalCharsetName();
    }

    public String getNewCharsetName() {
        return getConnection().getNewCharsetName();
    }

    public void readXML(XMLableReader reader) {
        // Only a child DatabaseName element sets the name; any other element leaves the previous
        // value in place.
        if (reader.isChildNode() && "DatabaseName".equals(reader.getTagName())) {
            name = reader.getElementValue();
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("DatabaseName").textNode(name).end();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Connections of the same name are equal.
     */
    public boolean equals(Object o) {
        return o instanceof NameDatabaseConnection && ComparatorUtils.equals(((NameDatabaseConnection) o).name, name);
    }

    public int hashCode() {
        // Consistent with equals: equal names give equal codes, and a null name hashes to 0.
        return name == null ? 0 : name.hashCode();
    }
}
