/*
 * Exercises DBUtils against in-memory and file HSQLDB databases. It covers column names and types
 * read from a query, spotting and running procedure calls, finding tables and named connections,
 * an embedded database under the environment root, and mapping JDBC types to groups. Tests that
 * need an environment point it at the temporary folder, and tearDown clears it afterwards.
 */
package com.fr.data.core.db;

import com.fr.base.LocalEnv;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.file.DatasourceManager;
import com.fr.general.GeneralContext;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class DBUtilsTest {

    @Rule
    public TemporaryFolder env = new TemporaryFolder();

    @After
    public void tearDown() {
        GeneralContext.setEnvProvider(null);
    }

    @Test
    public void columnsProceduresAndTables() throws Exception {
        GeneralContext.setEnvProvider(new LocalEnv(env.getRoot().getAbsolutePath()));
        JDBCDatabaseConnection db = new JDBCDatabaseConnection("org.hsqldb.jdbcDriver", "jdbc:hsqldb:mem:dbutils", "sa", "");
        Connection conn = db.createConnection();
        conn.createStatement().execute("CREATE TABLE t (id INTEGER, name VARCHAR(9))");
        // Names come back in upper case as the database reports them, and an alias replaces the
        // column name.
        assertArrayEquals(new String[]{"ID", "N"}, DBUtils.checkInColumnNames(conn, "select id, name as n from t"));
        // The type map is keyed by column name and holds the java.sql.Types code.
        assertEquals(Types.VARCHAR, DBUtils.checkInColumnTypeMap(conn, "select name from t").getInt("NAME"));
        // A query naming an unknown column gives an empty array rather than throwing.
        assertEquals(0, DBUtils.checkInColumnNames(conn, "select nothing from t").length);

        // A call is recognised with leading spaces, with a ?= return slot and in either letter
        // case; null is not a procedure.
        assertTrue(DBUtils.isProcedure("{ call p(1)}"));
        assertTrue(DBUtils.isProcedure(" {?= CALL p}"));
        assertFalse(DBUtils.isProcedure("select 1 from t"));
        assertFalse(DBUtils.isProcedure(null));
        // The result holds the statement at index 0 and the result set at index 1, and the caller
        // must close the statement.
        Object[] statementAndResult = DBUtils.remoteProcedureCall(conn, "{call abs(-5)}");
        ResultSet rs = (ResultSet) statementAndResult[1];
        assertTrue(rs.next());
        assertEquals(5, rs.getInt(1));
        ((Statement) statementAndResult[0]).close();
        // A call also yields its column names: one for abs.
        assertEquals(1, DBUtils.checkInColumnNames(conn, "{call abs(-5)}").length);

        // Table existence is checked through the connection definition rather than the open
        // connection.
        assertTrue(DBUtils.isExsitedTable(db, "t"));
        assertFalse(DBUtils.isExsitedTable(db, "none"));
        conn.close();
    }

    @Test
    public void namedConnectionsAreFound() throws Exception {
        DatasourceManager.getInstance().putConnection("named",
                new JDBCDatabaseConnection("org.hsqldb.jdbcDriver", "jdbc:hsqldb:mem:named", "sa", ""));
        // The name is looked up in DatasourceManager; an unknown name gives null.
        Connection conn = DBUtils.checkDBConnection("named").createConnection();
        assertEquals("HSQL Database Engine", conn.getMetaData().getDatabaseProductName());
        conn.close();
        assertNull(DBUtils.checkDBConnection("unknown"));
    }

    @Test
    public void embeddedDatabaseInTheEnvironment() throws Exception {
        GeneralContext.setEnvProvider(new LocalEnv(env.getRoot().getAbsolutePath()));
        // The URL points into the environment root with forward slashes, so backslashes in the
        // root path are turned around first.
        JDBCDatabaseConnection db = DBUtils.getEmbeddedDB("testdb", 500);
        assertTrue(db.getURL().startsWith("emb:jdbc:hsqldb:file:" + env.getRoot().getAbsolutePath().replace('\\', '/')));
        Connection conn = db.createConnection();
        conn.createStatement().execute("CREATE TABLE e (a INTEGER)");
        // SHUTDOWN makes HSQLDB write its files, so testdb/db.script exists afterwards.
        conn.createStatement().execute("SHUTDOWN");
        conn.close();
        assertTrue(new File(env.getRoot(), "testdb/db.script").isFile());
    }

    @Test
    public void typeGroups() {
        // Dates fall in the string group, BLOB in the stream group and BIT counts as boolean. A
        // type with no group, such as ARRAY, gives FR_NULL.
        assertEquals(DBConstants.FR_STRING, DBUtils.getColumnFRType(Types.DATE));
        assertEquals(DBConstants.FR_NUMBER, DBUtils.getColumnFRType(Types.DECIMAL));
        assertEquals(DBConstants.FR_STREAM, DBUtils.getColumnFRType(Types.BLOB));
        assertEquals(DBConstants.FR_BOOLEAN, DBUtils.getColumnFRType(Types.BIT));
        assertEquals(DBConstants.FR_NULL, DBUtils.getColumnFRType(Types.ARRAY));
    }
}
