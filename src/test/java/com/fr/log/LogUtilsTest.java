/*
 * Checks that LogUtils.executeAndLogRecord writes execution records into the fr_exerecord table of
 * a database record manager. Class setup points the environment at a temporary folder, installs
 * DBRecordManager and writes one record so the tables exist. Teardown stops the manager's timer
 * and puts back the previous environment with a NoRecordManager. book builds a small workbook,
 * optionally with a data column backed by an in-memory HSQLDB query. record reads back the rows
 * for one template name. Each test uses its own template names, so counts from the setup record
 * and other tests never mix.
 */
package com.fr.log;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.LocalEnv;
import com.fr.data.core.db.DBUtils;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.general.DeclareRecordType;
import com.fr.general.EnvProvider;
import com.fr.general.ExecuteInfo;
import com.fr.general.FRLogManager;
import com.fr.general.GeneralContext;
import com.fr.general.LogConfig;
import com.fr.general.NoRecordManager;
import com.fr.main.impl.WorkBook;
import com.fr.record.DBRecordManager;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.core.sheet.WorkBookExecuter;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.ActorFactory;
import com.fr.stable.PageActor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Executions recorded in the log database of a temporary environment.
 */
public class LogUtilsTest {

    /**
     * As a class rule the folder exists before start runs and is removed only after stop, so the
     * environment root stays valid for every test.
     */
    @ClassRule
    public static TemporaryFolder env = new TemporaryFolder();

    private static EnvProvider oldEnv;

    @BeforeClass
    public static void start() {
        // Kept so stop can restore the environment other test classes expect.
        oldEnv = GeneralContext.getEnvProvider();
        GeneralContext.setEnvProvider(new LocalEnv(env.getRoot().getAbsolutePath()));
        // Records go to the database of the local environment just installed, which is where
        // record later reads them.
        FRContext.getLogger().setRecordManager(new DBRecordManager());
        // the first record makes the tables
        LogUtils.recordAccessNoExecuteInfo("start.cpt", DeclareRecordType.EXECUTE_TYPE_PAGE, new ExecuteInfo("{}", null));
    }

    @AfterClass
    public static void stop() {
        // The timer is only cancelled when one was made, so it stops before the environment it
        // writes to is replaced.
        if (DBRecordManager.DB_RECORD_MANAGER_TIMER != null) {
            DBRecordManager.DB_RECORD_MANAGER_TIMER.cancel();
        }
        FRContext.getLogger().setRecordManager(new NoRecordManager());
        GeneralContext.setEnvProvider(oldEnv);
    }

    /**
     * A one-sheet workbook whose first cell holds a formula; with SQL given, a second cell shows
     * column X of data set "ds", which runs that SQL.
     */
    private static WorkBook book(String sql) {
        WorkSheet sheet = new WorkSheet();
        DefaultTemplateCellElement cell = new DefaultTemplateCellElement(0, 0);
        cell.setValue(new Formula("=1+1"));
        sheet.addCellElement(cell);
        WorkBook book = new WorkBook(sheet);
        if (sql != null) {
            DefaultTemplateCellElement data = new DefaultTemplateCellElement(1, 0);
            DSColumn column = new DSColumn();
            column.setDSName("ds");
            column.setColumnName("X");
            data.setValue(column);
            sheet.addCellElement(data);
            // An in-memory HSQLDB database named log_run with user sa and an empty password, so no
            // server or files are needed.
            book.putTableData("ds", new DBTableData(new JDBCDatabaseConnection("org.hsqldb.jdbcDriver",
                    "jdbc:hsqldb:mem:log_run", "sa", ""), sql));
        }
        return book;
    }

    /**
     * Returns the count, type, param and sql of the records for one template. MAX gives a single
     * row even with no match, where the count is 0 and the other three are null.
     */
    private static Object[] record(String template) throws Exception {
        Connection con = DBRecordManager.getDB().createConnection();
        try {
            PreparedStatement ps = con.prepareStatement("SELECT COUNT(*), MAX(type), MAX(param), MAX(sql) FROM fr_exerecord WHERE tname = ?");
            ps.setString(1, template);
            ResultSet rs = ps.executeQuery();
            // An aggregate query without GROUP BY always yields exactly one row, so the unchecked
            // next() is enough.
            rs.next();
            // Values are copied out before the statement is closed, since closing a JDBC statement
            // also closes its result set.
            Object[] row = {rs.getObject(1), rs.getObject(2), rs.getObject(3), rs.getObject(4)};
            ps.close();
            return row;
        } finally {
            DBUtils.closeConnection(con);
        }
    }

    // An execution through LogUtils leaves one execute record with its parameters and SQL.
    @Test
    public void executeAndLogRecordLeavesOneExecuteRecord() throws Exception {
        // Reads a constant from a system table, so the query works without creating any table of
        // its own.
        String sql = "SELECT 7 AS X FROM INFORMATION_SCHEMA.SYSTEM_TABLES WHERE TABLE_NAME = 'SYSTEM_TABLES'";
        assertTrue(LogUtils.executeAndLogRecord(book(sql), "run.cpt", Collections.singletonMap("p", "1"),
                ActorFactory.getActor("page")).getReportCount() == 1);
        Object[] r = record("run.cpt");
        assertEquals(1, ((Number) r[0]).intValue());
        // A page execution is stored with type 0.
        assertEquals(0, ((Number) r[1]).intValue());
        // The parameter map is stored in its toString form.
        assertEquals("{p=1}", r[2]);
        assertEquals(sql, r[3]);
    }

    // Page executions switched off leave no record; a failing execution is thrown with its
    // template named, and the declaration it ran in is closed.
    @Test
    public void recordsOnlyWhatIsSwitchedOnAndPacksFailures() throws Exception {
        // Restored in the finally block, so a failure here cannot leave page recording off for
        // later tests.
        LogConfig.getLogConfig().setRecordExe4page(false);
        try {
            LogUtils.executeAndLogRecord(book(null), "off.cpt", null, ActorFactory.getActor("page"));
        } finally {
            LogConfig.getLogConfig().setRecordExe4page(true);
        }
        // The template did run, but with recording off no row was written.
        assertEquals(0, ((Number) record("off.cpt")[0]).intValue());
        try {
            // An actor whose executer creation throws, making the execution fail before any report
            // is built.
            LogUtils.executeAndLogRecord(book(null), "bad.cpt", null, new PageActor() {
                public WorkBookExecuter createWorkBookExecuter(WorkBook workBook, Map parameterMap) {
                    throw new IllegalStateException("no book");
                }
            });
            fail();
        } catch (RuntimeException e) {
            // The message joins the template name, the parameters (shown as {} although null was
            // passed) and the cause's message.
            assertEquals("bad.cpt {}: no book", e.getMessage());
        }
        assertNull(FRLogManager.getDeclareSQLContent());
        assertEquals(0, ((Number) record("bad.cpt")[0]).intValue());
    }
}
