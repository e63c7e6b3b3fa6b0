/*
 * Runs CacheManager against a one-row in-memory HSQLDB table and a copy of the shipped cache.xml
 * placed under a temporary local environment. It checks that a query's model is shared while
 * fresh, and that settings read from a stream are written back and used by the next instance. It
 * also checks that expiry, eviction and shutdown release models and remove the cache folder. setUp
 * swaps the global environment provider, so tearDown must restore it, after shutting down any
 * manager still held.
 */
package com.fr.file;

import com.fr.base.LocalEnv;
import com.fr.data.impl.AbstractDBDataModel;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.general.DeclareRecordType;
import com.fr.general.EnvProvider;
import com.fr.general.FRLogManager;
import com.fr.general.GeneralContext;

import java.io.ByteArrayInputStream;
import java.io.File;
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class CacheManagerTest {

    /**
     * setUp and db() use the same URL, so the table created in setUp is the one the cached queries
     * read.
     */
    static final String URL = "jdbc:hsqldb:mem:cache_rows";

    @ClassRule
    public static TemporaryFolder env = new TemporaryFolder();

    private static EnvProvider oldEnv;

    @BeforeClass
    public static void setUp() throws Exception {
        // Loads the driver class so that DriverManager can find it for the URL.
        Class.forName("org.hsqldb.jdbcDriver");
        Connection con = DriverManager.getConnection(URL, "sa", "");
        Statement st = con.createStatement();
        st.execute("CREATE TABLE T (ID INT)");
        st.execute("INSERT INTO T VALUES (1)");
        st.close();
        con.close();
        File resources = env.newFolder("resources");
        // The shipped settings go to resources/cache.xml under the temporary root, where the
        // manager reads them and where the reload below writes them back.
        Files.copy(new File("src/main/webapp/WEB-INF/resources/cache.xml").toPath(), new File(resources, "cache.xml").toPath());
        // GeneralContext is global, so the previous provider is kept and put back in tearDown.
        oldEnv = GeneralContext.getEnvProvider();
        GeneralContext.setEnvProvider(new LocalEnv(env.getRoot().getAbsolutePath()));
    }

    @AfterClass
    public static void tearDown() {
        CacheManager.shutdownIfCreated();
        GeneralContext.setEnvProvider(oldEnv);
    }

    private static JDBCDatabaseConnection db() {
        return new JDBCDatabaseConnection("org.hsqldb.jdbcDriver", URL, "sa", "");
    }

    /**
     * getRowCount is called on each read, so every call touches the rows and not only the model
     * object.
     */
    private static AbstractDBDataModel read(CacheManager manager, String sql) throws Exception {
        AbstractDBDataModel model = manager.get(db(), sql, -1);
        model.getRowCount();
        return model;
    }

    // With the shipped cache.xml, a query's rows are read once and shared; an expired entry
    // is made again and the old one freed, as is one evicted for room; the settings written back
    // read as written; shutdown removes the cache folder, which the next instance makes again.
    @Test
    public void queryRowsAreCachedUntilTheyExpire() throws Exception {
        // These expected values are the ones in the shipped cache.xml.
        CacheManager manager = CacheManager.getInstance();
        assertEquals(600, manager.getDbConfig().getTimeToLiveSeconds());
        assertEquals(100, manager.getDbConfig().getMaxElementsInMemory());
        assertTrue(manager.isAlwaysReloadTpl());
        // Opens an execution record for t.cpt so the query's SQL is captured for
        // getDeclareSQLContent; the finally block ends the record even if an assertion fails.
        FRLogManager.declareExecuteStart("t.cpt", "", DeclareRecordType.EXECUTE_TYPE_PAGE);
        AbstractDBDataModel first;
        try {
            first = read(manager, "SELECT ID FROM T");
            // The second read returns the same model object, so the rows were not read again.
            assertSame(first, read(manager, "SELECT ID FROM T"));
            assertEquals("SELECT ID FROM T", FRLogManager.getDeclareSQLContent());
        } finally {
            FRLogManager.declareExecuteEnd();
        }

        // The new settings allow one element in memory, with a one-second time to live and no
        // template reload.
        CacheManager.readInputStream(new ByteArrayInputStream(("<CacheParameters><DBConfig maxElementsInMemory=\"1\" "
                + "timeToLiveSeconds=\"1\"/><AlwaysReloadTpl>false</AlwaysReloadTpl></CacheParameters>")
                .getBytes(StandardCharsets.UTF_8)));
        // The instance replaced by a reload, or cleared by an environment change, is shut down;
        // the settings written back keep the default folder unnamed.
        assertFalse(first.isCheckRowOver());
        first = read(CacheManager.getInstance(), "SELECT ID FROM T");
        // Setting the same provider again still counts as an environment change, which clears the
        // instance that produced first.
        GeneralContext.setEnvProvider(GeneralContext.getEnvProvider());
        assertFalse(first.isCheckRowOver());
        assertFalse(new String(Files.readAllBytes(new File(env.getRoot(), "resources/cache.xml").toPath()),
                StandardCharsets.UTF_8).contains("cacheDirectory"));
        manager = CacheManager.getInstance();
        assertEquals(1, manager.getDbConfig().getTimeToLiveSeconds());
        assertEquals(1, manager.getDbConfig().getMaxElementsInMemory());
        assertFalse(manager.isAlwaysReloadTpl());

        AbstractDBDataModel old = read(manager, "SELECT ID FROM T");
        // 1100 ms is longer than the one-second time to live, so the next read finds the entry
        // expired.
        Thread.sleep(1100);
        AbstractDBDataModel renewed = read(manager, "SELECT ID FROM T");
        assertNotSame(old, renewed);
        assertFalse(old.isCheckRowOver());
        // With room for only one element, caching this second query evicts the entry that held
        // renewed.
        read(manager, "SELECT ID + 1 FROM T");
        assertFalse(renewed.isCheckRowOver());

        // The folder exists while the manager is live; shutdown deletes it.
        File folder = manager.getCacheDirectory();
        assertTrue(folder.isDirectory());
        manager.shutdown();
        assertFalse(folder.exists());
    }
}
