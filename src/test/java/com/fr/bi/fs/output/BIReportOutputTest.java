/*
 * Drives BIReportOutput against a LocalEnv rooted in a temporary folder. Each test checks both the
 * file written under bi/user<id> and the row stored in the embedded platformdb database. Reports
 * are saved, rewritten by node id and deleted. The row helper reads the stored user id, path and
 * description through plain JDBC, while deletion is also checked through the platform's lookups.
 * Records for the SUPER user land in a separate system table.
 */
package com.fr.bi.fs.output;

import com.fr.base.LocalEnv;
import com.fr.bi.fs.BIDesignReport;
import com.fr.data.core.db.DBUtils;
import com.fr.fs.FSConfig;
import com.fr.general.GeneralContext;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * BI reports saved in the users' folders of an environment in a temporary folder, their records
 * in the platform's embedded database there.
 */
public class BIReportOutputTest {

    /**
     * The user id whose reports the tests expect in bi_sys_report_node instead of bi_report_node;
     * another negative id is refused.
     */
    private static final long SUPER = -999;

    @Rule
    public TemporaryFolder env = new TemporaryFolder();

    /**
     * A new root before each test, so user folders from earlier tests are not seen.
     */
    @Before
    public void setUp() {
        GeneralContext.setEnvProvider(new LocalEnv(env.getRoot().getAbsolutePath()));
    }

    /**
     * A minimal report whose file holds the given text in UTF-8, with the suffix .bi.
     */
    private static BIDesignReport report(final String text) {
        return new BIDesignReport() {
            public String getSuffix() {
                return ".bi";
            }

            public void writeFile(File file) throws Exception {
                Files.write(file.toPath(), text.getBytes("UTF-8"));
            }
        };
    }

    /**
     * {userid, path, description} of the record in the table.
     */
    private static String[] row(String table, long id) throws Exception {
        // Opens its own connection and closes it in finally even when the query fails, and returns
        // null when no row has that id. The table name is concatenated into the SQL, so only the
        // fixed table names used here are passed.
        Connection conn = DBUtils.getEmbeddedDB("platformdb", 5).createConnection();
        try {
            PreparedStatement ps = conn.prepareStatement("SELECT userid, path, description FROM " + table + " WHERE id = ?");
            ps.setLong(1, id);
            ResultSet rs = ps.executeQuery();
            return rs.next() ? new String[]{rs.getString(1), rs.getString(2), rs.getString(3)} : null;
        } finally {
            conn.close();
        }
    }

    private File userDir(long userId) {
        return new File(env.getRoot(), "bi/user" + userId);
    }

    @Test
    public void saveRewriteAndDeleteAUsersReport() throws Exception {
        // A node id of -1 creates a new record, and the returned id is positive.
        long id = BIReportOutput.saveBIReport(report("first"), 3, "sales", -1, false);
        assertTrue(id > 0);
        File[] files = userDir(3).listFiles();
        assertEquals(1, files.length);
        // The file name is 17 digits, an underscore, one to three digits and .bi; the name is
        // printed when the match fails.
        assertTrue(files[0].getName(), files[0].getName().matches("\\d{17}_\\d{1,3}\\.bi"));
        assertEquals("first", new String(Files.readAllBytes(files[0].toPath()), "UTF-8"));
        String[] row = row("bi_report_node", id);
        assertEquals("3", row[0]);
        assertEquals(files[0].getName(), row[1]);
        // A first save with the last argument false stores no description.
        assertNull(row[2]);

        // Saving with the existing id rewrites the same file in place and keeps the id; with the
        // last argument true it stores the description isMining.
        assertEquals(id, BIReportOutput.saveBIReport(report("second"), 3, "sales", id, true));
        assertEquals(1, userDir(3).listFiles().length);
        assertEquals("second", new String(Files.readAllBytes(files[0].toPath()), "UTF-8"));
        assertEquals("isMining", row("bi_report_node", id)[2]);

        assertTrue(BIReportOutput.deleteBIReportById(3, id));
        assertFalse(files[0].exists());
        assertNull(FSConfig.getInstance().getControl().getBIReportDAO().findByID(id));
        // Deleting again returns false, as neither the file nor the record remains.
        assertFalse(BIReportOutput.deleteBIReportById(3, id));
    }

    @Test
    public void anUnknownNodeIdSavesANewReport() throws Exception {
        // An id with no record is treated as a new report, so a fresh id other than 42 comes back.
        long id = BIReportOutput.saveBIReport(report("x"), 3, "sales", 42, false);
        assertTrue(id > 0 && id != 42);
        assertNotNull(row("bi_report_node", id));
        assertEquals(1, userDir(3).listFiles().length);
    }

    @Test
    public void theSuperManagersReportsGoThroughTheSystemStore() throws Exception {
        long id = BIReportOutput.saveBIReport(report("x"), SUPER, "all", -1, false);
        assertEquals(1, userDir(SUPER).listFiles().length);
        assertNotNull(row("bi_sys_report_node", id));
        assertNull(row("bi_report_node", id));
        assertEquals(id, BIReportOutput.saveBIReport(report("y"), SUPER, "all", id, true));
        assertEquals("isMining", row("bi_sys_report_node", id)[2]);

        assertTrue(BIReportOutput.deleteBIReportById(SUPER, id));
        assertEquals(0, userDir(SUPER).listFiles().length);
        // The system record is looked up through the system-manager store, not the report DAO.
        assertNull(FSConfig.getInstance().getSysManagerFvAndAD().findSysBIReportNodeById(id));
    }

    @Test
    public void anotherNegativeUserIsRefused() throws Exception {
        // A negative user other than SUPER gets -1, and no bi folder is created.
        assertEquals(-1, BIReportOutput.saveBIReport(report("x"), -5, "r", -1, false));
        assertFalse(new File(env.getRoot(), "bi").exists());
    }
}
