/*
 * Checks that the database record manager writes one row per record call into the tables of an
 * embedded log database under a temporary environment root, then reads each row back through the
 * manager's own connection. Class setup points the environment at the temporary folder and
 * installs the database manager on the logger. Teardown undoes this in reverse: it cancels the
 * cleanup timer, clears the session, installs a no-op manager, shuts the database down and
 * restores the old environment. All tests share one database, so each looks up its rows by its own
 * template name or ip.
 */
package com.fr.record;

import com.fr.base.FRContext;
import com.fr.base.LocalEnv;
import com.fr.data.core.db.DBUtils;
import com.fr.general.DeclareRecordType;
import com.fr.general.EnvProvider;
import com.fr.general.ExecuteInfo;
import com.fr.general.FRLogManager;
import com.fr.general.GeneralContext;
import com.fr.general.LogDuaration;
import com.fr.general.NoRecordManager;
import com.fr.general.RecordManager;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.lang.reflect.Constructor;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Each record call adds its row to a fresh log database under a temporary environment.
 */
public class DBRecordManagerTest {

    /**
     * As a class rule, the folder exists before start() runs and is removed after stop(). Its root
     * is the environment path, so the log database directory appears directly under it.
     */
    @ClassRule
    public static TemporaryFolder env = new TemporaryFolder();

    /**
     * The provider in force before this class ran; stop() puts it back last, after the database is
     * shut down.
     */
    private static EnvProvider oldEnv;
    /**
     * Read back from the logger rather than kept from the constructor, so the tests exercise
     * whatever manager the logger actually holds.
     */
    private static RecordManager manager;

    @BeforeClass
    public static void start() {
        oldEnv = GeneralContext.getEnvProvider();
        // Must happen before the manager is installed, so that the log database resolves under the
        // temporary root and not under the previous environment.
        GeneralContext.setEnvProvider(new LocalEnv(env.getRoot().getAbsolutePath()));
        // the manager in force after the server's start, as ReportServlet sets it
        FRContext.getLogger().setRecordManager(new DBRecordManager());
        manager = FRContext.getLogger().getRecordManager();
        // no log database before the first record
        assertFalse(new File(env.getRoot(), "logdb").exists());
    }

    @AfterClass
    public static void stop() throws Exception {
        // The timer is cancelled first so that no scheduled cleanup task is left running once the
        // database below is shut down.
        if (DBRecordManager.DB_RECORD_MANAGER_TIMER != null) {
            DBRecordManager.DB_RECORD_MANAGER_TIMER.cancel();
        }
        // Cleared so that the ip, user and browser set by session() do not leak into later test
        // classes.
        FRLogManager.setSession(null);
        FRContext.getLogger().setRecordManager(new NoRecordManager());
        // The database is shut down only after the no-op manager has replaced the database manager
        // on the logger.
        DBRecordManager.shutdownDB();
        GeneralContext.setEnvProvider(oldEnv);
    }

    /**
     * The columns of the one row of the table whose first column is the given value.
     */
    private static Object[] row(String sql, Object key) throws Exception {
        // Uses the manager's own database rather than a separate connection, so it sees exactly
        // what the record calls wrote.
        Connection conn = DBRecordManager.getDB().createConnection();
        try {
            PreparedStatement ps = conn.prepareStatement(sql);
            // The key is bound with setObject, so both the string template names and the ip string
            // work through the same helper.
            ps.setObject(1, key);
            ResultSet rs = ps.executeQuery();
            // Together with the check after the loop, this demands exactly one matching row. A
            // missing row and a duplicate row both fail.
            assertTrue(rs.next());
            Object[] row = new Object[rs.getMetaData().getColumnCount()];
            for (int i = 0; i < row.length; i++) {
                row[i] = rs.getObject(i + 1);
            }
            assertFalse(rs.next());
            ps.close();
            return row;
        } finally {
            // The connection is closed in finally, so a failed assertion inside the try does not
            // leave it open.
            DBUtils.closeConnection(conn);
        }
    }

    /**
     * The session stands in for a logged-in user: the ip, username, userrole and browser columns
     * of execute and export rows are taken from this map. The role is always admin here.
     */
    private static void session(String ip, String user, String browser) {
        final Map<String, String> map = new HashMap<String, String>();
        map.put("ip", ip);
        map.put("username", user);
        map.put("userrole", "admin");
        map.put("browser", browser);
        // The anonymous session returns the same map object on every call, so later changes to it
        // would show up in later records.
        FRLogManager.setSession(new LogDuaration() {
            public Map duarationParameters() {
                return map;
            }
        });
    }

    /**
     * A record's logtime must fall within the last minute: a row stamped 250 ms before the check
     * gives age 250 and passes. A negative age, meaning a time in the future, fails.
     */
    private static void assertRecent(Object time) {
        long age = System.currentTimeMillis() - ((Timestamp) time).getTime();
        assertTrue("age " + age, age >= 0 && age < 60000);
    }

    @Test
    public void errorRecordInTheLogDatabaseUnderTheEnvironment() throws Exception {
        // This is the only test that checks the directory. Since start() asserted that logdb is
        // absent, it shows the database appears on the first record call, whichever test runs
        // first.
        manager.recordErrorInfo("err.cpt", (short) 3, "a=1", "NullPointerException", "at x.y");
        assertTrue(new File(env.getRoot(), "logdb").isDirectory());
        assertTrue(manager.isOK());
        // Numeric columns are read as Number, so the checks do not depend on the exact integer
        // type the driver returns.
        Object[] r = row("SELECT type, sinfo, msg, trace, logtime FROM fr_errrecord WHERE tname = ?", "err.cpt");
        assertEquals(3, ((Number) r[0]).intValue());
        assertEquals("a=1", r[1]);
        assertEquals("NullPointerException", r[2]);
        assertEquals("at x.y", r[3]);
        assertRecent(r[4]);
        Connection conn = DBRecordManager.getDB().createConnection();
        try {
            // SYSTEM_INDEXINFO lists one row per indexed column, so the count is a count of index
            // columns rather than of indexes.
            ResultSet rs = conn.createStatement().executeQuery(
                    "SELECT COUNT(*) FROM INFORMATION_SCHEMA.SYSTEM_INDEXINFO WHERE INDEX_NAME LIKE 'FR_%_INDEX'");
            rs.next();
            // five indexes of two columns each
            assertEquals(10, rs.getInt(1));
            rs = conn.createStatement().executeQuery(
                    "SELECT COUNT(*) FROM INFORMATION_SCHEMA.SYSTEM_TABLES WHERE TABLE_NAME LIKE 'FR_%RECORD'");
            rs.next();
            // There are six record tables, one for each record kind this class writes: error,
            // execute, export, print, schedule and platform login.
            assertEquals(6, rs.getInt(1));
        } finally {
            DBUtils.closeConnection(conn);
        }
    }

    @Test
    public void executeRecordOnAFreshDatabase() throws Exception {
        session("127.0.0.1", "anna", "firefox");
        // EXECUTE_TYPE_WRITE is stored as type 1, as the first assertion shows. The four
        // ExecuteInfo arguments land in the param, time, sql and memory columns.
        manager.recordExecuteInfo("exe.cpt", DeclareRecordType.EXECUTE_TYPE_WRITE,
                new ExecuteInfo("{a=1}", 120, "select 1", 4096));
        Object[] r = row("SELECT type, param, ip, username, userrole, time, logtime, sql, browser, memory"
                + " FROM fr_exerecord WHERE tname = ?", "exe.cpt");
        assertEquals(1, ((Number) r[0]).intValue());
        assertEquals("{a=1}", r[1]);
        assertEquals("127.0.0.1", r[2]);
        assertEquals("anna", r[3]);
        assertEquals("admin", r[4]);
        assertEquals(120, ((Number) r[5]).intValue());
        assertRecent(r[6]);
        assertEquals("select 1", r[7]);
        assertEquals("firefox", r[8]);
        assertEquals(4096, ((Number) r[9]).intValue());

        // an access to a result computed before is an execute row too; a blank template name writes none
        manager.recordAccessNoExecuteInfo("acc.cpt", DeclareRecordType.EXECUTE_TYPE_PAGE, new ExecuteInfo("{}", 0, null));
        // An access without execution is stored with time 0.
        assertEquals(0, ((Number) row("SELECT time FROM fr_exerecord WHERE tname = ?", "acc.cpt")[0]).intValue());
        manager.recordAccessNoExecuteInfo(" ", DeclareRecordType.EXECUTE_TYPE_PAGE, new ExecuteInfo(null, 0, null));
        // COUNT(*) always yields exactly one row, so row() can be used here to prove that the
        // blank name wrote nothing.
        assertEquals(0, ((Number) row("SELECT COUNT(*) FROM fr_exerecord WHERE tname = ?", " ")[0]).intValue());
    }

    @Test
    public void exportRecordOnAFreshDatabase() throws Exception {
        session("127.0.0.1", "anna", "firefox");
        // EXECUTE_TYPE_PAGE is stored as type 0. The session set just above supplies the username
        // column.
        manager.recordExportInfo("exp.cpt", "{b=2}", DeclareRecordType.EXECUTE_TYPE_PAGE, 55, "select 2");
        Object[] r = row("SELECT type, param, time, sql, username FROM fr_exprecord WHERE tname = ?", "exp.cpt");
        assertEquals(0, ((Number) r[0]).intValue());
        assertEquals("{b=2}", r[1]);
        assertEquals(55, ((Number) r[2]).intValue());
        assertEquals("select 2", r[3]);
        assertEquals("anna", r[4]);
    }

    @Test
    public void printRecordWithoutASession() throws Exception {
        // Without a session, the print row gets a null ip rather than an empty string.
        FRLogManager.setSession(null);
        manager.recordPrintInfo("pt.cpt", "{c=3}", DeclareRecordType.EXECUTE_TYPE_PAGE);
        Object[] r = row("SELECT type, param, ip, logtime FROM fr_ptrecord WHERE tname = ?", "pt.cpt");
        assertEquals(0, ((Number) r[0]).intValue());
        assertEquals("{c=3}", r[1]);
        assertNull(r[2]);
        assertRecent(r[3]);
    }

    @Test
    public void scheduleRecord() throws Exception {
        // A null trace stays null, and the last argument is stored in the separate detailmsg
        // column.
        manager.recordScheduleInfo("sc.cpt", (short) 2, "job", "failed", null, "mail not sent");
        Object[] r = row("SELECT type, sinfo, msg, trace, detailmsg, logtime FROM fr_schedulerecord WHERE tname = ?", "sc.cpt");
        assertEquals(2, ((Number) r[0]).intValue());
        assertEquals("job", r[1]);
        assertEquals("failed", r[2]);
        assertNull(r[3]);
        assertEquals("mail not sent", r[4]);
        // written to the second
        long age = System.currentTimeMillis() - ((Timestamp) r[5]).getTime();
        assertTrue("age " + age, age >= 0 && age < 60000);
    }

    @Test
    public void platformLoginRecord() throws Exception {
        // A platform login row has no template name, so the row is looked up by its ip instead.
        manager.recordFSInfo("10.0.0.7", "bob", "viewer");
        Object[] r = row("SELECT username, userrole, logtime FROM fr_fsrecord WHERE ip = ?", "10.0.0.7");
        assertEquals("bob", r[0]);
        assertEquals("viewer", r[1]);
        assertRecent(r[2]);
    }

    @Test
    public void weeklyCleanUpClearsTracesBetweenSevenAndThirtyDaysOld() throws Exception {
        manager.recordErrorInfo("t3.cpt", (short) 1, null, "m", "trace 3");
        manager.recordErrorInfo("t10.cpt", (short) 1, null, "m", "trace 10");
        manager.recordErrorInfo("t40.cpt", (short) 1, null, "m", "trace 40");
        Connection conn = DBRecordManager.getDB().createConnection();
        try {
            PreparedStatement ps = conn.prepareStatement("UPDATE fr_errrecord SET logtime = ? WHERE tname = ?");
            for (int days : new int[]{3, 10, 40}) {
                // The long literal keeps the product from overflowing int: 40 * 86400000 =
                // 3,456,000,000, which is above the int maximum of 2,147,483,647.
                ps.setTimestamp(1, new Timestamp(System.currentTimeMillis() - days * 86400000L));
                ps.setString(2, "t" + days + ".cpt");
                ps.executeUpdate();
            }
            ps.close();
        } finally {
            DBUtils.closeConnection(conn);
        }
        // The timer exists once records have been written. The test does not wait for it but runs
        // its task directly below.
        assertTrue(DBRecordManager.DB_RECORD_MANAGER_TIMER != null);
        // The private inner task is built through reflection with the manager as its outer
        // instance, then run() is called on this thread so the cleanup happens synchronously.
        Constructor<?> c = Class.forName("com.fr.record.DBRecordManager$DelTimerTask")
                .getDeclaredConstructor(DBRecordManager.class);
        c.setAccessible(true);
        ((TimerTask) c.newInstance(manager)).run();

        // The 3-day trace is too recent and the 40-day trace too old, so only the 10-day row loses
        // its trace. The rows themselves all remain.
        assertEquals("trace 3", row("SELECT trace FROM fr_errrecord WHERE tname = ?", "t3.cpt")[0]);
        assertNull(row("SELECT trace FROM fr_errrecord WHERE tname = ?", "t10.cpt")[0]);
        assertEquals("trace 40", row("SELECT trace FROM fr_errrecord WHERE tname = ?", "t40.cpt")[0]);
    }
}
