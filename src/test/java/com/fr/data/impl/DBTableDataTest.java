/*
 * Exercises DBTableData and its helpers on an in-memory HSQLDB STAFF table of three rows. The
 * class setup creates the table and writes a datasource.xml that defines the connection staff in a
 * temporary resources folder. It then points the global environment at that folder; stop restores
 * the previous environment. Tests cover a formula display dictionary over the named connection,
 * memory or disk caching chosen by row count, a zero-row request, a plugin that rewrites the SQL,
 * and a template written to XML and read back.
 */
package com.fr.data.impl;

import com.fr.base.Formula;
import com.fr.base.LocalEnv;
import com.fr.base.Parameter;
import com.fr.base.TableData;
import com.fr.data.Dictionary;
import com.fr.general.EnvProvider;
import com.fr.general.GeneralContext;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.main.impl.WorkBook;
import com.fr.plugin.ExtraClassManager;
import com.fr.report.worksheet.WorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.impl.AbstractTableDataProcessor;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLTools;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class DBTableDataTest {

    /**
     * The table made once in start lives in this in-memory database, and datasource.xml and jdbc
     * both point here, so every test reads the same three rows.
     */
    static final String URL = "jdbc:hsqldb:mem:data_staff";

    @ClassRule
    public static TemporaryFolder env = new TemporaryFolder();

    /**
     * Saved before the class replaces the environment, and put back in stop.
     */
    private static EnvProvider oldEnv;

    /**
     * Appending WHERE ID > 1 drops the first row, turning three rows into two; it takes effect
     * once extra.xml names this class.
     */
    public static class AfterFirst extends AbstractTableDataProcessor {
        public String processTableDataSQL(Parameter[] parameters, String sql, Calculator calculator) {
            return sql + " WHERE ID > 1";
        }
    }

    @BeforeClass
    public static void start() throws Exception {
        Class.forName("org.hsqldb.jdbcDriver");
        Connection con = DriverManager.getConnection(URL, "sa", "");
        Statement st = con.createStatement();
        st.execute("CREATE TABLE STAFF (ID INT, NAME VARCHAR(20))");
        st.execute("INSERT INTO STAFF VALUES (1, 'Alice')");
        st.execute("INSERT INTO STAFF VALUES (2, 'Bob')");
        st.execute("INSERT INTO STAFF VALUES (3, 'Cy')");
        st.close();
        con.close();
        File resources = env.newFolder("resources");
        // The connection name staff in this file is what NameDatabaseConnection("staff") looks up
        // below.
        Files.write(new File(resources, "datasource.xml").toPath(), ("<DatasourceManager><Connection name=\"staff\" "
                + "class=\"com.fr.data.impl.JDBCDatabaseConnection\"><JDBCDatabaseAttr driver=\"org.hsqldb.jdbcDriver\" url=\""
                + URL + "\" user=\"sa\" password=\"\"/></Connection></DatasourceManager>").getBytes(StandardCharsets.UTF_8));
        oldEnv = GeneralContext.getEnvProvider();
        // LocalEnv on the temporary root makes resources/datasource.xml the source of named
        // connections.
        GeneralContext.setEnvProvider(new LocalEnv(env.getRoot().getAbsolutePath()));
    }

    @AfterClass
    public static void stop() {
        GeneralContext.setEnvProvider(oldEnv);
    }

    /**
     * A direct connection, not through datasource.xml; each call builds a new object.
     */
    private static JDBCDatabaseConnection jdbc() {
        return new JDBCDatabaseConnection("org.hsqldb.jdbcDriver", URL, "sa", "");
    }

    // A display dictionary over a SQL data set of a named connection (datasource.xml) shows
    // the name of a key, or the key through its formula.
    @Test
    public void dictionaryShowsTheValueOfAKeyOrItsFormula() throws Exception {
        final DBTableData staff = new DBTableData(new NameDatabaseConnection("staff"), "SELECT ID, NAME FROM STAFF");
        // The anonymous subclass hands the dictionary this data set as its source.
        FormulaDisplayDictionary dictionary = new FormulaDisplayDictionary() {
            protected TableData asTableData(Calculator c) {
                return staff;
            }
        };
        dictionary.setKeyColumnIndex(0);
        dictionary.setValueColumnIndex(1);
        // Key column 0 is ID and value column 1 is NAME, so key 1 gives the first row's name; no
        // formula is set yet.
        assertEquals("Alice", dictionary.get(Integer.valueOf(1), null));
        assertEquals("formula:null", dictionary.toString());
        // With a formula, the value is the formula applied to the key: key 2 times 2 gives 4.
        // reset is called after each change of settings.
        dictionary.setFormula(new Formula("=$$$*2"));
        dictionary.reset();
        assertEquals(4, dictionary.get(Integer.valueOf(2), null));

        // The pairs of a window of rows read the data set's own columns, in any order.
        dictionary.setFormula(null);
        dictionary.setKeyColumnIndex(1);
        dictionary.setValueColumnIndex(0);
        dictionary.reset();
        // With the key column on NAME and the value column on ID, the first pair of rows 0 to 2
        // has the name as model and ID 1 as view.
        Dictionary.MV first = (Dictionary.MV) dictionary.entrys(null, 0, 2).next();
        assertEquals("Alice", first.getModel());
        assertEquals(Integer.valueOf(1), first.getView());
        // A formula dictionary read from XML (its formula made as the engine module registers
        // it) names no value column: a row's value is the formula's.
        dictionary.reset();
        // Registering Formula under "Formula" lets the XML reader build the formula attribute.
        StableFactory.registerXMLDescription("Formula", new Formula());
        // kiName sets ID as the key column and no value column is named, so key 2 gives the
        // formula's 4.
        XMLTools.readInputStreamXML(dictionary, new ByteArrayInputStream(
                "<D><FormulaDictAttr kiName=\"ID\" formula=\"=$$$*2\"/></D>".getBytes(StandardCharsets.UTF_8)));
        assertEquals(4, dictionary.get(Integer.valueOf(2), null));
    }

    // Rows in memory while fewer than the maximum (or with no maximum), else on disk (also when
    // they can't be counted: HSQLDB 1.8 doesn't count an ordered query), read back the same;
    // released rows are read again.
    @Test
    public void rowsInMemoryOrOnDiskByTheirCount() throws Exception {
        String sql = "SELECT ID, NAME FROM STAFF";
        // -1 means no maximum, so memory; 3 rows with a maximum of 4 stay in memory, while a
        // maximum of 3 is not more than the count and goes to disk.
        assertTrue(DBTableData.createCacheableDBResultSet(jdbc(), sql, -1) instanceof MemCachedDBDataModel);
        assertTrue(DBTableData.createCacheableDBResultSet(jdbc(), sql, 4) instanceof MemCachedDBDataModel);
        assertTrue(DBTableData.createCacheableDBResultSet(jdbc(), sql, 3) instanceof DiskCacheDBDataModel);
        // The ordered query can't be counted on this database, so it goes to disk despite a
        // maximum of 100.
        DataModel disk = DBTableData.createCacheableDBResultSet(jdbc(), sql + " ORDER BY ID", 100);
        assertTrue(disk instanceof DiskCacheDBDataModel);
        assertEquals(3, disk.getRowCount());
        assertEquals("NAME", disk.getColumnName(1));
        // Row and column indexes start at 0: row 2, column 1 is the third row's name.
        assertEquals("Cy", disk.getValueAt(2, 1));
        assertEquals(Integer.valueOf(1), disk.getValueAt(0, 0));
        disk.release();
        // After release the rows are read again, so reading still works.
        assertEquals("Bob", disk.getValueAt(1, 1));
        try {
            // Index 3 is past the three rows.
            disk.getValueAt(3, 0);
            fail();
        } catch (TableDataException e) {
            // no fourth row
        }
        disk.release();
    }

    // No rows asked for: the columns only. A TableDataProcessor of extra.xml rewrites the SQL.
    @Test
    public void zeroRowsGiveColumnsOnlyAndPluginsRewriteTheSql() throws Exception {
        DBTableData staff = new DBTableData(jdbc(), "SELECT ID, NAME FROM STAFF");
        // A row count of 0 yields a model with the two columns and no rows.
        DataModel none = staff.createDataModel(Calculator.createCalculator(), 0);
        assertEquals(0, none.getRowCount());
        assertEquals(2, none.getColumnCount());

        Files.write(new File(env.getRoot(), "resources/extra.xml").toPath(), ("<ExtraClassManager><TableDataProcessor class=\""
                + AfterFirst.class.getName() + "\"/></ExtraClassManager>").getBytes(StandardCharsets.UTF_8));
        // A new LocalEnv makes the freshly written extra.xml visible, and registering
        // ExtraClassManager makes processors apply; the finally undoes both so later tests see
        // unchanged SQL.
        GeneralContext.setEnvProvider(new LocalEnv(env.getRoot().getAbsolutePath()));
        StableFactory.registerMarkedObject("ExtraClassManager", ExtraClassManager.getInstance());
        try {
            // Three rows with WHERE ID > 1 leave two.
            assertEquals(2, staff.createDataModel(Calculator.createCalculator()).getRowCount());
        } finally {
            StableFactory.registerMarkedObject("ExtraClassManager", null);
            new File(env.getRoot(), "resources/extra.xml").delete();
        }
    }

    // In a template: the connection, the query, its parameters (a default value used when the
    // calculation has none) and the attributes, written and read back.
    @Test
    public void readsAndWritesItsXmlInATemplate() throws Exception {
        DBTableData byId = new DBTableData(jdbc(), "SELECT NAME FROM STAFF WHERE ID = ${id}");
        // The parameter's value serves as the default when the calculation gives none.
        byId.setParameters(new ParameterProvider[]{new Parameter("id", Integer.valueOf(2))});
        byId.setMaxMemRowCount(100);
        WorkBook book = new WorkBook(new WorkSheet());
        book.putTableData("byId", byId);
        StringWriter out = new StringWriter();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        // The workbook is written whole, with the data set stored under the name byId.
        book.writeXML(writer);
        writer.flush();

        WorkBook read = new WorkBook();
        // Reading into a new WorkBook rebuilds the connection, query, parameters and maximum row
        // count from the text.
        XMLTools.readInputStreamXML(read, new ByteArrayInputStream(out.toString().getBytes(StandardCharsets.UTF_8)));
        DBTableData copy = (DBTableData) read.getTableData("byId");
        assertEquals(byId.getQuery(), copy.getQuery());
        assertEquals(100, copy.getMaxMemRowCount());
        assertEquals(URL, ((JDBCDatabaseConnection) copy.getDatabase()).getURL());
        // A fresh calculator has no id, so the stored default 2 fills ${id} and a single row comes
        // back.
        DataModel rows = copy.createDataModel(Calculator.createCalculator());
        assertEquals(1, rows.getRowCount());
        assertEquals("Bob", rows.getValueAt(0, 0));
    }
}
