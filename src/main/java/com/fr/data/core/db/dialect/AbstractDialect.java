package com.fr.data.core.db.dialect;

import com.fr.base.StoreProcedureParameter;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.handler.DialectSQLTypeHandlerFactory;
import com.fr.data.core.db.handler.SQLTypeHandlerFactory;
import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What dialects share: standard SQL and the JDBC metadata. Identifiers are written between
 * left_quote and right_quote, which are empty (no quoting) unless a dialect sets them.
 */
public abstract class AbstractDialect implements Dialect {

    /**
     * One factory is shared by every dialect that does not override buildSQLTypeHandlerFactory.
     */
    private static final SQLTypeHandlerFactory DEFAULT_HANDLERS = new DialectSQLTypeHandlerFactory();

    /**
     * With empty quotes, names are written bare: id stays id. A dialect with [ and ] writes [id].
     */
    protected String left_quote = "";
    protected String right_quote = "";

    public String table2SQL(Table table) {
        String name = column2SQL(table.getName());
        // A blank schema leaves the table name alone. Otherwise both are quoted and joined: s and
        // t with [ ] give [s].[t].
        return StringUtils.isBlank(table.getSchema()) ? name : column2SQL(table.getSchema()) + "." + name;
    }

    public String column2SQL(String columnName) {
        // Null stays null instead of becoming the text null between the quotes.
        return columnName == null ? null : left_quote + columnName + right_quote;
    }

    public String column2SQL4WhereSQL(String columnName, int type) {
        return column2SQL(columnName);
    }

    /**
     * CLOBs become texts, BLOBs bytes, numbers in BIT or BOOLEAN columns booleans; then the
     * dialect's own parseOtherValue.
     */
    public Object parseValue(Object value, int sqlType) {
        try {
            if (value instanceof Clob) {
                Clob clob = (Clob) value;
                // Read whole into memory. Positions start at 1 and the length is cast to int.
                value = clob.getSubString(1, (int) clob.length());
            } else if (value instanceof Blob) {
                Blob blob = (Blob) value;
                value = blob.getBytes(1, (int) blob.length());
            }
        } catch (SQLException e) {
            // A failed read is logged, and the CLOB or BLOB goes on unchanged.
            FRLogger.getLogger().error(e.getMessage(), e);
        }
        if ((sqlType == Types.BIT || sqlType == Types.BOOLEAN) && value instanceof Number) {
            // 1 or 2 becomes true and 0 becomes false. A value that is already a Boolean is left
            // as it is.
            value = Boolean.valueOf(((Number) value).intValue() != 0);
        }
        // Dialects add their own conversions after these common ones.
        return parseOtherValue(value, sqlType);
    }

    protected Object parseOtherValue(Object value, int sqlType) {
        return value;
    }

    public boolean supportsUniqueViolationExceptionCheck() {
        return true;
    }

    /**
     * SQLState 23505 (standard), or the error codes of MySQL (1062), Oracle (ORA-00001), SQL
     * Server and Sybase (2601, 2627) and HSQLDB 1.8 (-104).
     */
    public boolean isUniqueViolationException(SQLException e) {
        int code = e.getErrorCode();
        // Code 1 counts only when the SQLState is also 23000.
        return "23505".equals(e.getSQLState()) || code == 1062 || code == 2601 || code == 2627 || code == -104
                || (code == 1 && "23000".equals(e.getSQLState()));
    }

    public void setForeignKeyChecks(Connection conn, int keyChecks) {
        // only MySQL can switch them per session
    }

    public void setAutoCommit(Connection conn, boolean autoCommit) throws SQLException {
        conn.setAutoCommit(autoCommit);
    }

    public boolean isYearData(Connection conn, int sqlType, Table table, String columnName) {
        return false;
    }

    public SQLTypeHandlerFactory buildSQLTypeHandlerFactory() {
        return DEFAULT_HANDLERS;
    }

    public String defaultValidationQuery(Connection conn) {
        return "";
    }

    /**
     * 0: the driver's own.
     */
    public int getFetchSize() {
        return 0;
    }

    /**
     * The type name of java.sql.Types, with the size for the types that take one.
     */
    public String columnType2SQL(int columnType, String columnSize) {
        String name = TypeUtils.getTypeName(columnType);
        // An empty size gives the bare type name, VARCHAR; a size of 20 gives VARCHAR(20).
        if (StringUtils.isEmpty(columnSize)) {
            return name;
        }
        switch (columnType) {
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.NCHAR:
            case Types.NVARCHAR:
            case Types.NUMERIC:
            case Types.DECIMAL:
            case Types.BINARY:
            case Types.VARBINARY:
                // Only these types take a size. INTEGER with size 10 stays INTEGER.
                return name + "(" + columnSize + ")";
            default:
                return name;
        }
    }

    /**
     * No self-numbering known: the type as it is.
     */
    public String createSequence(Connection conn, String tableName, String columnName, String columnType) {
        return columnType;
    }

    /**
     * The query for the number of the row inserted last, null when the driver's generated keys
     * serve.
     */
    protected String getIdentitySelectString() throws Exception {
        return null;
    }

    public String getIdentitySelectString(String table, String column, int type) throws Exception {
        return getIdentitySelectString();
    }

    public boolean supportsLimitOffset() {
        return true;
    }

    public String getLimitString(String sql, int offset, int limit) {
        // Offset 20 and limit 10 give the 21st to 30th rows.
        return sql + " LIMIT " + limit + " OFFSET " + offset;
    }

    public String getCountSql(String sql) {
        // Null SQL gives null. The inner query is given the alias t.
        return sql == null ? null : "SELECT COUNT(*) AS totalRowCount FROM (" + sql + ") t";
    }

    public String getSpecificRowSql(String sql, int row) {
        // Rows count from 1, so row 1 means offset 0.
        return getLimitString("select * from (" + sql + ") t", row - 1, 1);
    }

    public String getRowRangeSql(String sql, int start, int end, String[] cols) {
        String columns = cols == null || cols.length == 0 ? "*" : StableUtils.join(cols, ",");
        // end is exclusive: start 10 and end 20 give 10 rows from offset 10. Column names are
        // joined with commas, unquoted.
        return getLimitString("select " + columns + " from (" + sql + ") t", start, end - start);
    }

    public String getTopNRowSql(int rowCount, Table table) {
        return getLimitString("select * from " + table2SQL(table), 0, rowCount);
    }

    public List getTableFieldsInfor(Connection conn, String tableName, String schema, String dbLink) {
        List fieldList = new ArrayList();
        ResultSet keys = null;
        ResultSet columns = null;
        try {
            DatabaseMetaData md = conn.getMetaData();
            Set primaryKeys = new HashSet();
            // Primary keys are read before the columns so that each column can be marked as key or
            // not.
            keys = md.getPrimaryKeys(conn.getCatalog(), schema, tableName);
            while (keys.next()) {
                primaryKeys.add(keys.getString("COLUMN_NAME"));
            }
            // % matches every column of the table.
            columns = md.getColumns(conn.getCatalog(), schema, tableName, "%");
            while (columns.next()) {
                Map field = new HashMap();
                String name = columns.getString("COLUMN_NAME");
                field.put("column_name", name);
                field.put("column_type", Integer.valueOf(columns.getInt("DATA_TYPE")));
                field.put("column_size", Integer.valueOf(columns.getInt("COLUMN_SIZE")));
                // True when the column is part of the primary key.
                field.put("column_key", Boolean.valueOf(primaryKeys.contains(name)));
                fieldList.add(field);
            }
        } catch (SQLException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        } finally {
            DBUtils.closeResultSet(keys);
            DBUtils.closeResultSet(columns);
        }
        return fieldList;
    }

    /**
     * The remarks of the table in the metadata; "" when there are none.
     */
    public String getTableCommentName(Connection conn, String tableName, String schema, String dbLink) {
        ResultSet rs = null;
        try {
            rs = conn.getMetaData().getTables(conn.getCatalog(), schema, tableName, null);
            // Only the first matching table is used.
            String remarks = rs.next() ? rs.getString("REMARKS") : null;
            return remarks == null ? "" : remarks;
        } catch (SQLException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return "";
        } finally {
            DBUtils.closeResultSet(rs);
        }
    }

    /**
     * The in, out and in/out parameters of the procedure in the metadata; the default value is
     * given to text parameters.
     */
    public StoreProcedureParameter[] getStoreProcedureDeclarationParameters(Connection conn, String name, String parameterDefaultValue) {
        List list = new ArrayList();
        ResultSet rs = null;
        try {
            // A null schema does not narrow the search, so procedures of that name in every schema
            // match.
            rs = conn.getMetaData().getProcedureColumns(conn.getCatalog(), null, name, "%");
            while (rs.next()) {
                int columnType = rs.getInt("COLUMN_TYPE");
                // Return values and result columns get mode 0 and are skipped.
                int mode = columnType == DatabaseMetaData.procedureColumnIn ? StoreProcedureParameter.IN
                        : columnType == DatabaseMetaData.procedureColumnInOut ? StoreProcedureParameter.INOUT
                        : columnType == DatabaseMetaData.procedureColumnOut ? StoreProcedureParameter.OUT : 0;
                if (mode == 0) {
                    continue;
                }
                int type = rs.getInt("DATA_TYPE");
                // Only CHAR, VARCHAR and NVARCHAR take the default, and an empty default leaves
                // every value null.
                boolean text = type == Types.VARCHAR || type == Types.CHAR || type == Types.NVARCHAR;
                list.add(new StoreProcedureParameter(rs.getString("COLUMN_NAME"),
                        text && StringUtils.isNotEmpty(parameterDefaultValue) ? parameterDefaultValue : null, mode, type));
            }
        } catch (SQLException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        } finally {
            DBUtils.closeResultSet(rs);
        }
        // An error partway through returns the parameters read so far.
        return (StoreProcedureParameter[]) list.toArray(new StoreProcedureParameter[list.size()]);
    }

    /**
     * The query that lists the parameters of a procedure; null when the metadata serves.
     */
    protected String getProcedureParametersSql(String procedureName) {
        return null;
    }

    /**
     * The query whose rows hold the text of a procedure, in the column getValueName(); null when
     * the database has none.
     */
    protected String getProcedureSql(String procedureName) {
        return null;
    }

    protected String getValueName() {
        return null;
    }

    /**
     * The text of the procedure: the getValueName() column of the rows of getProcedureSql, joined;
     * "" when it can't be read.
     */
    public String getStoreProcedureText(Connection conn, String name, String charSetName) {
        // A dialect without a procedure query gives "" without touching the connection.
        String sql = getProcedureSql(name);
        if (sql == null) {
            return "";
        }
        Statement st = null;
        ResultSet rs = null;
        try {
            st = conn.createStatement();
            rs = st.executeQuery(sql);
            StringBuilder sb = new StringBuilder();
            while (rs.next()) {
                // Rows are joined with nothing between them, in the order the query returns them.
                sb.append(GeneralUtils.objectToString(rs.getString(getValueName())));
            }
            return sb.toString();
        } catch (SQLException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return "";
        } finally {
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(st);
        }
    }

    public TableProcedure[] getTableProcedure(com.fr.data.impl.Connection database, Connection conn, String schema,
                                              boolean isOracleSys) throws Exception {
        List list = new ArrayList();
        // Opened before the try, so the finally closes only a result that exists. A metadata
        // failure here goes to the caller.
        ResultSet rs = conn.getMetaData().getTables(conn.getCatalog(), schema, "%", new String[]{"TABLE"});
        try {
            while (rs.next()) {
                list.add(new TableProcedure(rs.getString("TABLE_SCHEM"),
                        dealWithValueCharSet(rs.getString("TABLE_NAME"), database), "TABLE", this));
            }
        } finally {
            rs.close();
        }
        return (TableProcedure[]) list.toArray(new TableProcedure[list.size()]);
    }

    public String quartzDelegateClass() {
        return "com.fr.third.org.quartz.impl.jdbcjobstore.StdJDBCDelegate";
    }

    public boolean supportsCascadeDelete() {
        return true;
    }

    /**
     * " add constraint name foreign key (a, b) references t (id)", to follow "alter table x".
     */
    public String buildForeignKeyString(String constraintName, String[] foreignKey, String referencedTable,
                                        String[] primaryKey, boolean referencesPrimaryKey) {
        // Identifiers go in as given, unquoted: fk1, {a}, t, {id} give " add constraint fk1
        // foreign key (a) references t (id)".
        return " add constraint " + constraintName + " foreign key (" + StringUtils.join(", ", foreignKey)
                + ") references " + referencedTable + " (" + StringUtils.join(", ", primaryKey) + ")";
    }

    /**
     * SQL text as the database reads it, when the connection names a charset to convert to.
     */
    protected String dealWithSqlCharSet(String sql, com.fr.data.impl.Connection database) {
        // Converts from the new charset to the original one, the reverse of dealWithValueCharSet.
        return database == null ? sql
                : DBUtils.changeCharset(sql, database.getNewCharsetName(), database.getOriginalCharsetName());
    }

    /**
     * A text read from the database as shown, when the connection names a charset to convert to.
     */
    protected String dealWithValueCharSet(String value, com.fr.data.impl.Connection database) {
        // A null value, or no connection, passes through unchanged.
        return database == null || value == null ? value
                : DBUtils.changeCharset(value, database.getOriginalCharsetName(), database.getNewCharsetName());
    }

    /**
     * Parameters declared as "[IN|OUT|INOUT] name type", one per text.
     */
    protected List parameterToList(String[] parameters) {
        List list = new ArrayList();
        for (int i = 0; i < parameters.length; i++) {
            String[] words = parameters[i].trim().split("\\s+");
            // A mode word counts only when there are at least three words. "IN id INT" gives IN,
            // id, INT and "id INT" gives IN by default, but "OUT id" is read as name OUT and type
            // id.
            int first = words.length > 2 && words[0].matches("(?i)IN|OUT|INOUT") ? 1 : 0;
            // Texts with fewer words than a name and a type, such as a blank one, are skipped.
            if (words.length < first + 2) {
                continue;
            }
            int mode = first == 1 ? sql2ParameterType(words[0]) : StoreProcedureParameter.IN;
            // Backticks are removed from the name, so `id` becomes id.
            list.add(new StoreProcedureParameter(words[first].replace("`", ""), mode,
                    sql2ColumnTypeForProcedure(words[first + 1])));
        }
        return list;
    }

    /**
     * The JDBC type of a declared type name ("varchar(20)", "NUMBER", "datetime"...): OTHER when
     * unknown or null.
     */
    protected int sql2ColumnTypeForProcedure(String typeName) {
        if (typeName == null) {
            return Types.OTHER;
        }
        // Only the first word before a space or bracket counts: "varchar(20)" gives VARCHAR and
        // "number(10,2)" gives NUMBER.
        String name = typeName.trim().toUpperCase().split("[\\s(]")[0];
        if ("INT".equals(name) || "PLS_INTEGER".equals(name) || "BINARY_INTEGER".equals(name)) {
            return Types.INTEGER;
        }
        if ("VARCHAR2".equals(name) || "NVARCHAR2".equals(name) || "TEXT".equals(name)) {
            return Types.VARCHAR;
        }
        if ("NUMBER".equals(name)) {
            return Types.NUMERIC;
        }
        if ("DATETIME".equals(name) || "SMALLDATETIME".equals(name)) {
            return Types.TIMESTAMP;
        }
        // Other names are looked up by TypeUtils with the size already cut off.
        return TypeUtils.getTypeCode(name);
    }

    /**
     * The mode of a parameter from its declaration: IN, OUT, and INOUT for "IN/OUT" or "INOUT".
     */
    protected int sql2ParameterType(String inOut) {
        // Spaces and slashes are dropped before comparing, so "IN/OUT" and "in out" both give
        // INOUT. Anything unknown, or null, is IN.
        String mode = inOut == null ? "IN" : inOut.replaceAll("[\\s/]", "").toUpperCase();
        return "OUT".equals(mode) ? StoreProcedureParameter.OUT
                : "INOUT".equals(mode) ? StoreProcedureParameter.INOUT : StoreProcedureParameter.IN;
    }
}
