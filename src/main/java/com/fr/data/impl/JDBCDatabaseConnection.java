/*
 * Holds a driver, URL, user and password, and opens connections by handing them to
 * MemoryConnection.create together with the pool attributes set through setDbcpAttr.
 * createConnection first strips the embedded mark from the URL. The XML form carries the four
 * strings but not the pool attributes, which must be set again after reading. equals compares the
 * four strings and hashCode the URL alone.
 */
package com.fr.data.impl;

import com.fr.data.pool.DBCPConnectionPoolAttr;
import com.fr.general.ComparatorUtils;
import com.fr.data.pool.MemoryConnection;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * A connection by JDBC driver and URL, its connections borrowed from the pool of MemoryConnection
 * that these settings key. A URL that starts with "emb:" marks an embedded database; the mark is
 * not part of the JDBC URL. In XML a JDBCDatabaseAttr element (driver, url, user, password).
 */
public class JDBCDatabaseConnection extends AbstractDatabaseConnection implements XMLable {

    private static final String EMBEDDED_MARK = "emb:";

    private String driver;
    private String url;
    private String user;
    private String password;
    /**
     * Null until setDbcpAttr is called; it is neither read nor written in XML and is left out of
     * equals.
     */
    private DBCPConnectionPoolAttr dbcpAttr;

    public JDBCDatabaseConnection() {
    }

    public JDBCDatabaseConnection(String driver, String url, String user, String password) {
        this.driver = driver;
        this.url = url;
        this.user = user;
        this.password = password;
    }

    public java.sql.Connection createConnection() throws Exception {
        // A URL of the form emb:X passes X to the pool; a URL without the mark passes as it is,
        // and a null URL passes null.
        String jdbcUrl = url != null && url.startsWith(EMBEDDED_MARK) ? url.substring(EMBEDDED_MARK.length()) : url;
        return MemoryConnection.create(driver, jdbcUrl, user, password, dbcpAttr);
    }

    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public String getURL() {
        return url;
    }

    public void setURL(String url) {
        this.url = url;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setDbcpAttr(DBCPConnectionPoolAttr dbcpAttr) {
        this.dbcpAttr = dbcpAttr;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "JDBCDatabaseAttr".equals(reader.getTagName())) {
            // Each missing attribute reads as null, replacing what was held before.
            driver = reader.getAttrAsString("driver", null);
            url = reader.getAttrAsString("url", null);
            user = reader.getAttrAsString("user", null);
            password = reader.getAttrAsString("password", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("JDBCDatabaseAttr").attr("driver", driver).attr("url", url).attr("user", user)
                .attr("password", password).end();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Connections of the same driver, URL, user and password are equal.
     */
    public boolean equals(Object o) {
        // The pool attributes and the inherited charset names are not compared, so connections
        // that differ only there are equal.
        return o instanceof JDBCDatabaseConnection && ComparatorUtils.equals(((JDBCDatabaseConnection) o).driver, driver)
                && ComparatorUtils.equals(((JDBCDatabaseConnection) o).url, url)
                && ComparatorUtils.equals(((JDBCDatabaseConnection) o).user, user)
                && ComparatorUtils.equals(((JDBCDatabaseConnection) o).password, password);
    }

    public int hashCode() {
        // Using the URL alone agrees with equals, as equal connections share their URL; a null URL
        // hashes to 0.
        return url == null ? 0 : url.hashCode();
    }
}
