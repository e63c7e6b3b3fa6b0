/*
 * Checks the MySQL dialect against a live MariaDB server through its JDBC driver. Each test gets a
 * freshly created table with four keyed rows and a YEAR and a DATE column, and the table is
 * dropped afterwards. The first test detects the dialect from the connection. It then runs the
 * dialect's paging SQL, reads column and table metadata, tests YEAR-column detection and toggles
 * foreign-key checks. The second test checks that an Insert binding a date to a YEAR column stores
 * only the year.
 */
package com.fr.data.core.db.dialect;

import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.Table;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * MySQLDialect on the MariaDB server of the machine (127.0.0.1:3306, root, database test).
 */
public class MySQLDialectTest {

    /**
     * Opened in setUp and closed in tearDown; st runs on conn, so session settings made through
     * conn are visible to the foreignKeyChecks helper.
     */
    private Connection conn;
    private Statement st;

    @Before
    public void setUp() throws Exception {
        conn = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/test", "root", "");
        st = conn.createStatement();
        // Dropping first keeps a table left behind by an aborted run from breaking the CREATE.
        st.execute("DROP TABLE IF EXISTS fr_dialect_t");
        // The column and table comments are what getTableFieldsInfor and getTableCommentName must
        // read back in the first test.
        st.execute("CREATE TABLE fr_dialect_t (id INT PRIMARY KEY COMMENT 'the key', y YEAR, d DATE) COMMENT 'years'");
        for (int i = 1; i <= 4; i++) {
            // Only id is filled, so y and d stay NULL; ids 1 to 4 give the paging checks known
            // values.
            st.execute("INSERT INTO fr_dialect_t (id) VALUES (" + i + ")");
        }
    }

    @After
    public void tearDown() throws Exception {
        st.execute("DROP TABLE fr_dialect_t");
        conn.close();
    }

    @Test
    public void mysqlDialectOnMariaDB() throws Exception {
        Dialect dialect = DialectFactory.generateDialect(conn);
        assertTrue(dialect instanceof MySQLDialect);
        // The offset comes first in the LIMIT clause: offset 20 and count 10 give "limit 20, 10".
        assertEquals("select * from t limit 20, 10", dialect.getLimitString("select * from t", 20, 10));
        // Offset 1 and count 2 over ids 1 to 4 skip id 1 and return ids 2 and 3, then nothing
        // more.
        ResultSet rs = st.executeQuery(dialect.getLimitString("select id from fr_dialect_t order by id", 1, 2));
        assertTrue(rs.next());
        assertEquals(2, rs.getInt(1));
        assertTrue(rs.next());
        assertEquals(3, rs.getInt(1));
        assertFalse(rs.next());
        // Rows are counted from 1 here: row 4 of the ordered ids is id 4.
        rs = st.executeQuery(dialect.getSpecificRowSql("select id from fr_dialect_t order by id", 4));
        assertTrue(rs.next());
        assertEquals(4, rs.getInt(1));

        // Each field is a map keyed by lower-case names, and the first entry is id, the first
        // declared column; column_key is Boolean.TRUE for the primary key.
        List fields = dialect.getTableFieldsInfor(conn, "fr_dialect_t", null, null);
        Map id = (Map) fields.get(0);
        assertEquals("id", id.get("column_name"));
        assertEquals(Boolean.TRUE, id.get("column_key"));
        assertEquals("the key", id.get("column_comment"));
        assertEquals("years", dialect.getTableCommentName(conn, "fr_dialect_t", null, null));

        Table table = new Table("fr_dialect_t");
        // True only for a DATE bind on a column that is YEAR in the table: y bound as DATE is
        // true, d as DATE is false, and y bound as INTEGER is false.
        assertTrue(dialect.isYearData(conn, Types.DATE, table, "y"));
        assertFalse(dialect.isYearData(conn, Types.DATE, table, "d"));
        assertFalse(dialect.isYearData(conn, Types.INTEGER, table, "y"));
        // A database that checks the names when preparing: a rejected one reads as no YEAR column.
        Class.forName("org.hsqldb.jdbcDriver");
        // The in-memory HSQLDB database has no fr_dialect_t table, so the lookup of y is refused
        // there.
        Connection prepared = DriverManager.getConnection("jdbc:hsqldb:mem:year", "sa", "");
        assertFalse(dialect.isYearData(prepared, Types.DATE, table, "y"));
        prepared.close();

        // The flag is read back through @@FOREIGN_KEY_CHECKS on st, which shares conn's session.
        dialect.setForeignKeyChecks(conn, 0);
        assertEquals(0, foreignKeyChecks());
        dialect.setForeignKeyChecks(conn, 1);
        assertEquals(1, foreignKeyChecks());
    }

    @Test
    public void dateBoundToYearColumnBecomesItsYear() throws Exception {
        Insert insert = new Insert(new Table("fr_dialect_t"));
        insert.addColumn("id", Types.INTEGER, Integer.valueOf(9));
        // The y value is a java.util.Date although y is YEAR; GregorianCalendar months count from
        // zero, so this value falls on the same day as the text bound to d.
        insert.addColumn("y", Types.DATE, new GregorianCalendar(2024, 5, 30).getTime());
        // d is given as text under Types.DATE and must read back as the equal java.sql.Date.
        insert.addColumn("d", Types.DATE, "2024-06-30");
        insert.createPreparedStatement(conn).execute();
        ResultSet rs = st.executeQuery("select y, d from fr_dialect_t where id = 9");
        assertTrue(rs.next());
        assertEquals(2024, rs.getInt(1));
        assertEquals(java.sql.Date.valueOf("2024-06-30"), rs.getDate(2));
    }

    /**
     * Reads the session flag as 0 or 1; the single row is assumed present, so next is not checked.
     */
    private int foreignKeyChecks() throws Exception {
        ResultSet rs = st.executeQuery("select @@FOREIGN_KEY_CHECKS");
        rs.next();
        return rs.getInt(1);
    }
}
