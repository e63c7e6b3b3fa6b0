/*
 * Checks that a module of table objects creates or completes its tables and later drops them.
 * Notes declares a generated key, a NOT NULL code and two more columns; Module lists Notes alone.
 * The test starts with a partial notes table and expects the missing columns to be added. A second
 * generatorModuleTables call must keep the rows already stored, and removeModuleTables must leave
 * no notes table.
 */
package com.fr.data.core.db.tableObject;

import com.fr.data.core.db.dml.Table;
import org.junit.Test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class AbstractModuleTablesTest {

    private static class Notes extends AbstractTableObject {
        public Table getTable() {
            return new Table("notes");
        }

        protected void initColumns() {
            // The flags make id a generated key: inserts that leave it out get 1 and 2.
            addColumn("id", Types.INTEGER, new ColumnSize(10), false, true, true);
            // code must have a value: an insert without it fails below.
            addColumn("code", Types.VARCHAR, new ColumnSize(10), false, false);
            addColumn("body", Types.LONGVARCHAR, new ColumnSize());
            addColumn("logtime", Types.TIMESTAMP, new ColumnSize());
        }
    }

    private static class Module extends AbstractModuleTables {
        protected void initTableObjectList() {
            // Clearing first keeps a repeated init from listing Notes twice.
            tableObjectList.clear();
            tableObjectList.add(new Notes());
        }
    }

    @Test
    public void tablesCreatedCompletedAndDropped() throws Exception {
        Class.forName("org.hsqldb.jdbcDriver");
        Connection cn = DriverManager.getConnection("jdbc:hsqldb:mem:module", "sa", "");
        Statement st = cn.createStatement();
        // Only id and code exist at first, so generatorModuleTables must add body and logtime for
        // the insert with body to work.
        st.execute("CREATE TABLE notes (id INTEGER, code VARCHAR(10))");
        Module module = new Module();
        module.generatorModuleTables(cn);
        assertTrue(new Notes().checkExist(cn));
        st.execute("INSERT INTO notes (code, body) VALUES ('a', 'text')");
        st.execute("INSERT INTO notes (code) VALUES ('b')");
        ResultSet rs = st.executeQuery("SELECT id FROM notes ORDER BY id");
        assertTrue(rs.next());
        assertEquals(1, rs.getInt(1));
        assertTrue(rs.next());
        assertEquals(2, rs.getInt(1));
        try {
            st.execute("INSERT INTO notes (body) VALUES ('no code')");
            fail();
        } catch (SQLException e) {
            // code is NOT NULL
        }
        // Committed, so the two rows are still there for the count after the second run.
        cn.commit();

        module.generatorModuleTables(cn);
        rs = st.executeQuery("SELECT COUNT(*) FROM notes");
        rs.next();
        // Two rows remain: the earlier failed insert added none, and the second run dropped none.
        assertEquals(2, rs.getInt(1));

        module.removeModuleTables(cn);
        assertFalse(new Notes().checkSameNameTableExist(cn));
        cn.close();
    }
}
