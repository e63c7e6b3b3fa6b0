package com.fr.data.core.db.dialect;

import com.fr.base.StoreProcedureParameter;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.handler.SQLTypeHandlerFactory;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

/**
 * The SQL of one kind of database: quoting, types, paging, identity columns, procedures and
 * metadata. DialectFactory chooses one for a connection.
 */
public interface Dialect {

    /**
     * The table name, with its schema, quoted as the database wants.
     */
    String table2SQL(Table table);

    /**
     * The column name quoted with the dialect's quotes, as table names are.
     */
    String column2SQL(String columnName);

    /**
     * The column as compared in a WHERE clause: type is its JDBC type.
     */
    String column2SQL4WhereSQL(String columnName, int type);

    /**
     * A value read from the database made fit for a field of a bean.
     */
    Object parseValue(Object value, int sqlType);

    /**
     * Whether isUniqueViolationException can tell a unique-key clash on this database.
     */
    boolean supportsUniqueViolationExceptionCheck();

    boolean isUniqueViolationException(SQLException e);

    /**
     * Turns the checks of foreign keys on (1) or off (0) for the session of the connection, where
     * the database can.
     */
    void setForeignKeyChecks(Connection conn, int keyChecks);

    /**
     * Sets auto-commit on the connection in the way this database allows.
     */
    void setAutoCommit(Connection conn, boolean autoCommit) throws SQLException;

    /**
     * True when a DATE-typed column holds years only (so dates bound to it become years).
     */
    boolean isYearData(Connection conn, int sqlType, Table table, String columnName);

    SQLTypeHandlerFactory buildSQLTypeHandlerFactory();

    /**
     * A cheap query that proves a pooled connection alive; "" when none is known.
     */
    String defaultValidationQuery(Connection conn);

    /**
     * The fetch size for statements run through this dialect.
     */
    int getFetchSize();

    /**
     * The DDL type of a column of a JDBC type; columnSize is "" when the column has none.
     */
    String columnType2SQL(int columnType, String columnSize);

    /**
     * The DDL type of a self-numbering column, making on the connection whatever it needs.
     */
    String createSequence(Connection conn, String tableName, String columnName, String columnType);

    /**
     * The query that reads the number given to the row inserted last on the same connection; null
     * when the driver's generated keys are to be read instead.
     */
    String getIdentitySelectString(String table, String column, int type) throws Exception;

    /**
     * False where getLimitString cannot skip rows; Access, for one, throws on a positive offset.
     */
    boolean supportsLimitOffset();

    /**
     * The query limited to limit rows after the first offset rows.
     */
    String getLimitString(String sql, int offset, int limit);

    /**
     * A query that counts the rows the given query returns.
     */
    String getCountSql(String sql);

    /**
     * The row (1-based) of the query.
     */
    String getSpecificRowSql(String sql, int row);

    /**
     * The rows start+1 to end of the query, of the given columns (all when none).
     */
    String getRowRangeSql(String sql, int start, int end, String[] cols);

    /**
     * A query for the first rowCount rows of the table.
     */
    String getTopNRowSql(int rowCount, Table table);

    /**
     * One map per column of the table: column_name, column_type, column_size, column_key and,
     * where the database keeps them, column_comment.
     */
    List getTableFieldsInfor(Connection conn, String tableName, String schema, String dbLink);

    /**
     * The comment the database keeps on the table.
     */
    String getTableCommentName(Connection conn, String tableName, String schema, String dbLink);

    /**
     * The declared parameters of the procedure; parameterDefaultValue fills in any parameter that
     * has no value.
     */
    StoreProcedureParameter[] getStoreProcedureDeclarationParameters(Connection conn, String name, String parameterDefaultValue);

    /**
     * The source text of the procedure, read in the given character set.
     */
    String getStoreProcedureText(Connection conn, String name, String charSetName);

    /**
     * The tables of the schema (all schemas when null).
     */
    TableProcedure[] getTableProcedure(com.fr.data.impl.Connection database, Connection conn, String schema,
                                       boolean isOracleSys) throws Exception;

    String quartzDelegateClass();

    /**
     * Whether foreign keys here can cascade deletes to referencing rows.
     */
    boolean supportsCascadeDelete();

    /**
     * The constraint clause linking the foreignKey columns to the referencedTable columns in
     * primaryKey.
     */
    String buildForeignKeyString(String constraintName, String[] foreignKey, String referencedTable,
                                 String[] primaryKey, boolean referencesPrimaryKey);
}
