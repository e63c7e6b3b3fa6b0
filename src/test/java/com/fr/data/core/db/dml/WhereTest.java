/*
 * Checks Where clauses. A condition renders as a placeholder or as a literal, depending on the
 * dialect, and toString writes literals. A null value becomes "is null" and binds nothing. The
 * first test binds against an in-memory HSQLDB table; the last runs Insert, Update, Select and
 * Delete, sharing one Where, on another in-memory table.
 */
package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.HSQLDialect;
import com.fr.data.core.db.dialect.MySQLDialect;
import org.junit.Test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class WhereTest {

    @Test
    public void rendersAndBindsSkippingNulls() throws Exception {
        Class.forName("org.hsqldb.jdbcDriver");
        Connection conn = DriverManager.getConnection("jdbc:hsqldb:mem:where", "sa", "");
        Statement st = conn.createStatement();
        st.execute("CREATE TABLE t (a VARCHAR(5), b INTEGER, c INTEGER)");
        // The two rows differ only in b, so a filter on b being null must return just this one.
        st.execute("INSERT INTO t VALUES('x', NULL, 7)");
        st.execute("INSERT INTO t VALUES('x', 1, 7)");
        Where where = new Where();
        where.addColumn("a", Types.VARCHAR, 0, "x");
        where.addColumn("b", Types.INTEGER, 0, null);
        HSQLDialect dialect = new HSQLDialect();
        // Operator 0 gives "=", and a null value renders as "is null" with no placeholder;
        // HSQLDialect leaves names unquoted.
        assertEquals(" WHERE a = ? AND b is null", where.toStatementSQLString(dialect));
        where.addColumn("c", Types.INTEGER, 3, Integer.valueOf(7));
        String sql = "SELECT b FROM t" + where.toStatementSQLString(dialect);
        // Operator 3 gives ">=", and conditions join with AND unless told otherwise.
        assertEquals("SELECT b FROM t WHERE a = ? AND b is null AND c >= ?", sql);
        PreparedStatement ps = conn.prepareStatement(sql);
        // Binding starts at index 1 and returns the next free index; only a and c have
        // placeholders, so two values go in and 3 comes back.
        assertEquals(3, where.applyColumnTypeValue(dialect, conn, new Table("t"), ps, 1));
        ResultSet rs = ps.executeQuery();
        assertTrue(rs.next());
        // getInt gives 0 for SQL NULL; wasNull separates that from a stored 0.
        assertEquals(0, rs.getInt(1));
        assertTrue(rs.wasNull());
        assertFalse(rs.next());
        where.clearAllColumn();
        where.addColumn("a", Types.VARCHAR, 0, "x");
        where.addColumn("c", Types.INTEGER, 0, Integer.valueOf(7));
        ps = conn.prepareStatement("SELECT b FROM t" + where.toStatementSQLString(dialect));
        // With a and c again bound from index 1, the next free index is 3.
        assertEquals(3, where.applyColumnTypeValue(dialect, conn, new Table("t"), ps, 1));
        assertTrue(ps.executeQuery().next());
        conn.close();
    }

    @Test
    public void relationsOperatorsAndLiteralForm() {
        Where where = new Where();
        where.addColumn("a", "x");
        where.addColumn("n", Types.INTEGER, 4, "5", 1);
        where.addColumn("m", Types.INTEGER, 1, "6", 0);
        // MySQLDialect quotes names with backticks.
        assertEquals(" WHERE `a` = ? OR `n` < ? AND `m` <> ?", where.toStatementSQLString(new MySQLDialect()));
        // toString writes values inline: text in single quotes, numbers bare, names unquoted.
        assertEquals(" WHERE a = 'x' OR n < 5 AND m <> 6", where.toString());
        where.clearAllColumn();
        where.addColumn("a", "O'B\\");
        where.addColumn("n", Types.INTEGER, 0, Integer.valueOf(5));
        where.addColumn("d", Types.TIMESTAMP, 0, new GregorianCalendar(2024, 5, 30).getTime());
        where.addColumn("b", Types.INTEGER, 0, null);
        // toString doubles the single quote but keeps the backslash as is; a TIMESTAMP is written
        // with fractional seconds.
        assertEquals(" WHERE a = 'O''B\\' AND n = 5 AND d = '2024-06-30 00:00:00.0' AND b is null", where.toString());
        // Under MySQLDialect the backslash is doubled as well, since MySQL reads a backslash in a
        // literal as an escape.
        assertTrue(where.toNormalSQLString(new MySQLDialect()).startsWith(" WHERE `a` = 'O''B\\\\' AND `n` = 5"));
    }

    @Test
    public void statementsBindSetValuesBeforeTheWhere() throws Exception {
        Connection conn = DriverManager.getConnection("jdbc:hsqldb:mem:dml", "sa", "");
        conn.createStatement().execute("CREATE TABLE t (a VARCHAR(5), b INTEGER)");
        Table t = new Table("t");
        Insert insert = new Insert(t);
        insert.addColumn("a", Types.VARCHAR, "x");
        // b is given as the text "1" for an INTEGER column; the insert must still succeed for the
        // update below to find a row.
        insert.addColumn("b", Types.INTEGER, "1");
        // Only the text is checked under MySQLDialect; createPreparedStatement on the connection
        // builds its own SQL for HSQLDB.
        assertEquals("INSERT INTO `t`(`a`, `b`) VALUES(?, ?)", insert.toStatementSQLString(new MySQLDialect()));
        insert.createPreparedStatement(conn).execute();
        Where where = new Where();
        where.addColumn("a", "x");
        Update update = new Update(t, where, null);
        update.addColumn("b", Types.INTEGER, Integer.valueOf(2));
        // The SET value takes the first placeholder and the Where's "x" the next; one row matches.
        assertEquals(1, update.createPreparedStatement(conn).executeUpdate());
        Select select = new Select(t, null);
        select.addColumnName("b");
        select.setWhere(where);
        ResultSet rs = select.createPreparedStatement(conn).executeQuery();
        assertTrue(rs.next());
        assertEquals(2, rs.getInt(1));
        // noResultSQL replaces the condition with 1=0, so the query yields its columns but no
        // rows.
        assertEquals("SELECT b FROM t WHERE 1=0", select.noResultSQL());
        Delete delete = new Delete(t);
        delete.setWhere(where);
        // The one row matching a = 'x' is removed.
        assertEquals(1, delete.createPreparedStatement(conn).executeUpdate());
        conn.close();
    }
}
