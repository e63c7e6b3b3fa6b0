/*
 * Checks the three ways DialectFactory picks a Dialect. From a live HSQLDB connection, the dialect
 * must build paging, range, top-N and validation SQL that runs against real rows. From a product
 * name a connection reports, names must map to their dialects. Through a plug-in DialectCreator
 * registered via ExtraClassManager, the plug-in's answer must come before the built-in choice.
 * Fake connections come from proxies that can answer only with a product name. tearDown removes
 * the registry after each test, so a plug-in creator never leaks into another test.
 */
package com.fr.data.core.db.dialect;

import com.fr.data.core.db.dml.Table;
import com.fr.plugin.ExtraClassManager;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.DialectCreator;
import org.junit.After;
import org.junit.Test;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class DialectFactoryTest {

    @After
    public void tearDown() {
        StableFactory.registerMarkedObject("ExtraClassManager", null);
    }

    @Test
    public void hsqlDialectPagesAndReadsFieldsOnHsqldb() throws Exception {
        Class.forName("org.hsqldb.jdbcDriver");
        Connection conn = DriverManager.getConnection("jdbc:hsqldb:mem:dialect", "sa", "");
        Statement st = conn.createStatement();
        st.execute("CREATE TABLE T (ID INTEGER PRIMARY KEY, NAME VARCHAR(20))");
        for (int i = 1; i <= 5; i++) {
            st.execute("INSERT INTO T VALUES(" + i + ", 'n" + i + "')");
        }
        Dialect dialect = DialectFactory.generateDialect(conn);
        assertTrue(dialect instanceof HSQLDialect);
        // Each call builds a new dialect instance rather than handing back a shared one.
        assertNotSame(dialect, DialectFactory.generateDialect(conn));

        // IDs run 1 to 5 in order. With both numbers 2, the first two rows are skipped and the
        // next two, 3 and 4, returned.
        ResultSet rs = st.executeQuery(dialect.getLimitString("select ID from T order by ID", 2, 2));
        assertTrue(rs.next());
        assertEquals(3, rs.getInt(1));
        assertTrue(rs.next());
        assertEquals(4, rs.getInt(1));
        assertFalse(rs.next());
        // Rows begin after the first 3, so the first row is n4, and NAME is its first column.
        rs = st.executeQuery(dialect.getRowRangeSql("select * from T where ID > 0", 3, 5, new String[]{"NAME"}));
        assertTrue(rs.next());
        assertEquals("n4", rs.getString(1));
        rs = st.executeQuery(dialect.getTopNRowSql(2, new Table("T")));
        assertTrue(rs.next() && rs.next() && !rs.next());
        // The validation query only has to run; its result is closed unread.
        st.executeQuery(dialect.defaultValidationQuery(conn)).close();

        // Each field is a map holding column_name, column_type as a java.sql.Types code, and
        // column_key, which is true only for the primary key ID.
        List fields = dialect.getTableFieldsInfor(conn, "T", null, null);
        assertEquals(2, fields.size());
        Map id = (Map) fields.get(0);
        assertEquals("ID", id.get("column_name"));
        assertEquals(Integer.valueOf(Types.INTEGER), id.get("column_type"));
        assertEquals(Boolean.TRUE, id.get("column_key"));
        assertEquals(Boolean.FALSE, ((Map) fields.get(1)).get("column_key"));
        conn.close();
    }

    @Test
    public void productNameChoosesDialect() {
        // Several product names can share one dialect. A name that maps to no dialect, or a null
        // connection, gives DefaultDialect, and a driver class with no match gives null.
        assertTrue(DialectFactory.generateDialect(product("MySQL")) instanceof MySQLDialect);
        assertTrue(DialectFactory.generateDialect(product("MariaDB")) instanceof MySQLDialect);
        assertTrue(DialectFactory.generateDialect(product("Microsoft SQL Server")) instanceof MSSQLDialect);
        assertTrue(DialectFactory.generateDialect(product("Oracle")) instanceof OracleDialect);
        assertTrue(DialectFactory.generateDialect(product("ACCESS")) instanceof AccessDialect);
        assertTrue(DialectFactory.generateDialect(product("Adaptive Server Enterprise")) instanceof SybaseDialect);
        assertTrue(DialectFactory.generateDialect(product("PostgreSQL")) instanceof DefaultDialect);
        assertTrue(DialectFactory.generateDialect(null) instanceof DefaultDialect);
        assertNull(DialectFactory.try2GenerateDialectByDriver("org.postgresql.Driver"));
    }

    @Test
    public void pluginDialectComesFirst() {
        // The registry is a fresh instance with the creator set directly, not one read from
        // extra.xml.
        ExtraClassManager registry = new ExtraClassManager();
        registry.setDialectCreator(TestCreator.class.getName());
        StableFactory.registerMarkedObject("ExtraClassManager", registry);
        // The creator claims a single product name, so only that connection gets AccessDialect,
        // while other names keep their built-in dialect. Driver names ending in AccessDriver
        // likewise map to AccessDialect, and the rest to null.
        assertTrue(DialectFactory.generateDialect(product("MySQL")) instanceof AccessDialect);
        assertTrue(DialectFactory.generateDialect(product("Oracle")) instanceof OracleDialect);
        assertSame(AccessDialect.class, DialectFactory.try2GenerateDialectByDriver("x.AccessDriver").getClass());
        assertNull(DialectFactory.try2GenerateDialectByDriver("x.Other"));
    }

    public static class TestCreator implements DialectCreator {
        public Class<?> generate(Connection conn) {
            try {
                // Any failure reading the metadata makes the creator decline with null, which
                // leaves the choice to the factory.
                return "MySQL".equals(conn.getMetaData().getDatabaseProductName()) ? AccessDialect.class : null;
            } catch (Exception e) {
                return null;
            }
        }

        public Class<?> generate(String driverClassName) {
            return driverClassName.endsWith("AccessDriver") ? AccessDialect.class : null;
        }
    }

    /**
     * A connection that only tells its database's product name.
     */
    static Connection product(final String name) {
        // Every method of the metadata proxy returns the name, and every method of the connection
        // proxy returns the metadata. So only getMetaData followed by getDatabaseProductName gives
        // usable answers, and a null name works too.
        final DatabaseMetaData md = (DatabaseMetaData) proxy(DatabaseMetaData.class, name);
        return (Connection) proxy(Connection.class, md);
    }

    /**
     * The handler ignores the method and its arguments, so a call whose return type cannot hold
     * answer fails.
     */
    private static Object proxy(Class type, final Object answer) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, new InvocationHandler() {
            public Object invoke(Object p, Method m, Object[] args) {
                return answer;
            }
        });
    }
}
