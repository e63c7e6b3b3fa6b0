/*
 * Checks two row models over an in-memory table R of 25 rows. The paging model counts rows with
 * one query and fetches a page with another. The streaming model reads forward only. The paging
 * test also checks the SQL that FRLogManager records between declareExecuteStart and
 * declareExecuteEnd.
 */
package com.fr.data.impl;

import com.fr.base.Parameter;
import com.fr.general.DeclareRecordType;
import com.fr.general.FRLogManager;
import com.fr.general.data.TableDataException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class LayerDBDataModelTest {

    static final String URL = "jdbc:hsqldb:mem:layer_models";

    @BeforeClass
    public static void setUp() throws Exception {
        Class.forName("org.hsqldb.jdbcDriver");
        Connection con = DriverManager.getConnection(URL, "sa", "");
        Statement st = con.createStatement();
        st.execute("CREATE TABLE R (ID INT, NAME VARCHAR(10))");
        for (int i = 1; i <= 25; i++) {
            // ID runs 1 to 25 and NAME is "r" plus the ID, so row index i holds ID i+1.
            st.execute("INSERT INTO R VALUES (" + i + ", 'r" + i + "')");
        }
        st.close();
        con.close();
    }

    private static JDBCDatabaseConnection db() {
        return new JDBCDatabaseConnection("org.hsqldb.jdbcDriver", URL, "sa", "");
    }

    // A data set's page query reads the window of a row, its parameters and the window's first
    // and last row (from 1) filled in; the query counted and the page query are noted.
    @Test
    public void pageQueryReadsTheWindowOfARow() throws Exception {
        // The count query finds 25 rows, and pages are 10 rows long.
        LayerPageQueryDBDataModel model = new LayerPageQueryDBDataModel(db(), "SELECT NAME FROM R WHERE ID > 0",
                "SELECT NAME FROM R WHERE ID BETWEEN ${fr_pagestart} AND ${fr_pageend} AND NAME <> '${skip}' ORDER BY ID",
                new Parameter[]{new Parameter("skip", "r5")}, 10);
        // Starting the record lets getDeclareSQLContent see the queries; the finally ends it even
        // when an assertion fails.
        FRLogManager.declareExecuteStart("t.cpt", "", DeclareRecordType.EXECUTE_TYPE_PAGE);
        try {
            assertEquals(25, model.getRowCount());
            // hasRow takes an index from 0, so 24 is the last row and 25 is past the end.
            assertTrue(model.hasRow(24));
            assertFalse(model.hasRow(25));
            // Index 19 lies in the second page, rows 11 to 20 counted from 1, so fr_pagestart
            // becomes 11 and fr_pageend 20. Index 10 is in the same page, and the log shows no
            // further page query.
            assertEquals("r20", model.getValueAt(19, 0));
            assertEquals("r11", model.getValueAt(10, 0));
            assertEquals("NAME", model.getColumnName(0));
            // The count query comes first and the filled-in page query follows, on separate lines;
            // skip is replaced by r5.
            assertEquals("SELECT NAME FROM R WHERE ID > 0\nSELECT NAME FROM R WHERE ID BETWEEN 11 AND 20 AND NAME <> 'r5' ORDER BY ID",
                    FRLogManager.getDeclareSQLContent());
        } finally {
            FRLogManager.declareExecuteEnd();
        }
    }

    // The streaming model reads forward only: a row behind the current one is refused until
    // release starts the query again.
    @Test
    public void streamingRowsGoForwardOnly() throws Exception {
        LayerDBDataModel model = new LayerDBDataModel(db(), "SELECT ID FROM R ORDER BY ID");
        assertEquals(25, model.getRowCount());
        // Reading forward from index 2 to 24 works in one pass.
        assertEquals(Integer.valueOf(3), model.getValueAt(2, 0));
        assertEquals(Integer.valueOf(25), model.getValueAt(24, 0));
        assertFalse(model.hasRow(25));
        try {
            // Index 2 now lies behind the current row.
            model.getValueAt(2, 0);
            fail();
        } catch (TableDataException e) {
            // read forward only
        }
        // After release the query starts over, so index 2 can be read again; the last release
        // frees the model.
        model.release();
        assertEquals(Integer.valueOf(3), model.getValueAt(2, 0));
        model.release();
    }
}
