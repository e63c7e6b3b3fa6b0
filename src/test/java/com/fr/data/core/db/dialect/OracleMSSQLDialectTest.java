/*
 * Checks the SQL text that the Oracle and SQL Server dialects build, without a database: paging
 * wrappers, name quoting, identity lookups, escaped procedure names and CREATE TABLE output. For
 * Oracle's identity column, the statements sent to a connection are captured through dynamic
 * proxies that stand in for Connection, Statement and PreparedStatement. The proxies record each
 * single String argument in call order, so the test can compare the whole sequence of DDL against
 * a list.
 */
package com.fr.data.core.db.dialect;

import com.fr.data.core.db.dml.CreateTable;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.Column;
import com.fr.data.core.db.tableObject.ColumnSize;
import org.junit.Test;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

/**
 * Oracle and SQL Server: the SQL they build, as text.
 */
public class OracleMSSQLDialectTest {

    @Test
    public void oracleSql() throws Exception {
        OracleDialect oracle = new OracleDialect();
        // The leading space and the trailing FOR UPDATE are taken off the inner query, and "for
        // update" is appended after both rownum wrappers. The bounds are the offset, 20, and
        // offset plus count, 30.
        assertEquals("select * from ( select row_.*, rownum rownum_ from ( select * from t ) row_ where rownum <= 30)"
                + " where rownum_ > 20 for update", oracle.getLimitString(" select * from t FOR UPDATE", 20, 10));
        // Start 10 and end 20 select rows after the tenth up to and including the twentieth, hence
        // raak > 10 and raak < 21.
        assertEquals("select a from (select t.*, rownum raak from(select a from t) t) where raak > 10 and raak < 21",
                oracle.getRowRangeSql("select a from t", 10, 20, new String[]{"a"}));
        // Schema and table are each double-quoted and joined with a dot.
        assertEquals("\"S\".\"T\"", oracle.table2SQL(new Table("S", "T")));
        // A CHAR column is wrapped in trim for a where clause; a VARCHAR one is only quoted.
        assertEquals("trim(\"C\")", oracle.column2SQL4WhereSQL("C", Types.CHAR));
        assertEquals("\"C\"", oracle.column2SQL4WhereSQL("C", Types.VARCHAR));
        // The sequence name is the table name with its quotes stripped, plus _SEQUENCE.
        assertEquals("select T_SEQUENCE.CURRVAL from dual", oracle.getIdentitySelectString("\"T\"", null, Types.BIGINT));
        // The single quote inside the procedure name is doubled in the literal.
        assertEquals("select argument_name, Data_type, in_out, pls_type from sys.user_arguments WHERE OBJECT_NAME='P''X'"
                + " order by position", oracle.getProcedureParametersSql("P'X"));
    }

    @Test
    public void oracleTableGetsSequenceAndTrigger() throws Exception {
        final List<String> sql = new ArrayList<String>();
        // For every call whose only argument is a String, such as prepareStatement or execute, the
        // handler records that argument. It returns null for void methods and FALSE for boolean
        // ones. Otherwise it returns another proxy on the same handler: a Statement for
        // createStatement and a PreparedStatement for everything else.
        Connection conn = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{Connection.class},
                new InvocationHandler() {
                    public Object invoke(Object p, Method m, Object[] args) {
                        if (args != null && args.length == 1 && args[0] instanceof String) {
                            sql.add((String) args[0]);
                        }
                        Class type = m.getName().equals("createStatement") ? Statement.class : PreparedStatement.class;
                        return m.getReturnType() == void.class ? null
                                : m.getReturnType() == boolean.class ? Boolean.FALSE : Proxy.newProxyInstance(
                                getClass().getClassLoader(), new Class[]{type}, this);
                    }
                });
        // The cast holds only if the factory maps the product Oracle to an OracleDialect.
        OracleDialect oracle = (OracleDialect) DialectFactory.generateDialect(DialectFactoryTest.product("Oracle"));
        CreateTable ct = new CreateTable(new Table("T"), oracle);
        // Per the expected statements, this column comes out NOT NULL, as the primary key, and
        // filled from the sequence by the trigger.
        ct.addColumn(new Column("ID", Types.INTEGER, new ColumnSize(10), null, false, true, true));
        ct.addColumn(new Column("NAME", Types.VARCHAR, new ColumnSize(20)));
        // Building the table statement already sends the sequence drop and create ahead of the
        // CREATE TABLE; createTrigger, called afterwards, adds the trigger last.
        ct.createPreparedStatement(conn);
        oracle.createTrigger(conn);
        // INTEGER of size 10 maps to NUMBER(10) and VARCHAR of 20 to VARCHAR2(20); the trigger is
        // named after the table plus Trigger and fills ID from the sequence.
        assertEquals(Arrays.asList("drop sequence T_SEQUENCE",
                "create sequence T_SEQUENCE start with 1 increment by 1 minvalue 0 maxvalue 999999999999 cycle nocache",
                "CREATE TABLE \"T\" (\"ID\" NUMBER(10) NOT NULL, \"NAME\" VARCHAR2(20), PRIMARY KEY (\"ID\"))",
                "create or replace trigger TTrigger before insert on \"T\" for each row begin"
                        + " select T_SEQUENCE.nextval into :new.ID from dual; end;"), sql);
    }

    @Test
    public void sqlServerSql() {
        MSSQLDialect mssql = new MSSQLDialect();
        // With offset 0 the count goes into TOP right after select.
        assertEquals("select top 10 a from t", mssql.getLimitString("select a from t", 0, 10));
        // TOP goes after DISTINCT, and the query's own keyword case is kept.
        assertEquals("SELECT DISTINCT top 5 a FROM t", mssql.getLimitString("SELECT DISTINCT a FROM t", 0, 5));
        // SQL Server quotes the table name in brackets.
        assertEquals("select top 3 * from [t]", mssql.getTopNRowSql(3, new Table("t")));
        // Row 4 is chosen by row_number over a constant order, so it follows the inner query's own
        // row order.
        assertEquals("select * from (select t.*, row_number() over (order by (select 0)) rk from(select a from t) t) t2"
                + " where rk = 4", mssql.getSpecificRowSql("select a from t", 4));
        // Same bounds as Oracle: rows after the tenth up to and including the twentieth.
        assertEquals("select a from (select t.*, row_number() over (order by (select 0)) raak from(select a from t) t) t2"
                + " where raak > 10 and raak < 21", mssql.getRowRangeSql("select a from t", 10, 20, new String[]{"a"}));
        try {
            // An offset of 1 is already refused with UnsupportedOperationException.
            mssql.getLimitString("select a from t", 1, 10);
            fail();
        } catch (UnsupportedOperationException e) {
            // no offset in TOP
        }
        // The query becomes a derived table aliased t; a null query gives null rather than SQL.
        assertEquals("SELECT COUNT(*) AS totalRowCount FROM (select a from t) t", mssql.getCountSql("select a from t"));
        assertNull(mssql.getCountSql(null));
        // The procedure name is quoted, with its single quote doubled.
        assertEquals("sp_helptext 'p''x'", mssql.getProcedureSql("p'x"));
        CreateTable ct = new CreateTable(new Table("t"), mssql);
        ct.addColumn(new Column("id", Types.INTEGER, new ColumnSize(10), null, false, true, true));
        ct.addColumn(new Column("name", Types.VARCHAR, new ColumnSize(20)));
        ct.addColumn(new Column("rate", Types.DOUBLE, new ColumnSize()));
        ct.addColumn(new Column("note", Types.LONGVARCHAR, new ColumnSize()));
        ct.addColumn(new Column("at", Types.TIMESTAMP, new ColumnSize()));
        // The identity key becomes identity(1,1) NOT NULL. DOUBLE maps to FLOAT, LONGVARCHAR to
        // TEXT and TIMESTAMP to DATETIME, and columns with an empty ColumnSize get no size.
        assertEquals("CREATE TABLE [t] ([id] INTEGER identity(1,1) NOT NULL, [name] VARCHAR(20), [rate] FLOAT, [note] TEXT,"
                + " [at] DATETIME, PRIMARY KEY ([id]))", ct.toStatementSQLString(mssql));
    }
}
