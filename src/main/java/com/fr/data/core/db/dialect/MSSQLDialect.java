/*
 * Adapts the shared dialect to SQL Server. It quotes names with square brackets, maps JDBC type
 * codes to SQL Server type names, and builds SQL Server text for identity columns, TOP limits, row
 * counts and ROW_NUMBER row windows. Procedure parameters and table or column comments are read
 * with plain statements against the system catalogs, with names pasted into literals after
 * escapeLiteral doubles their quotes. The comment methods start from the base class's column list
 * and overlay the comments found in extended properties. Each method that opens a statement closes
 * it and its result set in finally, and logs SQL errors, returning a partial or empty result
 * instead of throwing.
 */
package com.fr.data.core.db.dialect;

import com.fr.base.StoreProcedureParameter;
import com.fr.data.core.db.DBUtils;
import com.fr.general.FRLogger;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import oracle.jdbc.OracleTypes;

/**
 * SQL Server 方言.
 */
public class MSSQLDialect extends AbstractDialect {

    /**
     * Extra capacity that getLimitString reserves in its buffer, enough for " top " plus an int of
     * up to eleven characters.
     */
    private static int QUERY_STRING_LENGTH = 16;
    /**
     * createSequence appends this after the column type, so an INT column becomes "INT
     * identity(1,1)", with values starting at 1 and stepping by 1.
     */
    private String defaultAutoIncrease = "identity(1,1)";

    /**
     * Square brackets are SQL Server's identifier quotes, so names with spaces or reserved words
     * such as [order] can be used.
     */
    public MSSQLDialect() {
        left_quote = "[";
        right_quote = "]";
    }

    @Override
    public String createSequence(Connection conn, String tableName, String columnName,
                                 String columnType) {
        // Returns a column-definition fragment rather than a separate sequence object, and the
        // connection, table and column name play no part. For example, columnType "INT" gives "INT
        // identity(1,1)".
        return (new StringBuffer()).append(columnType).append(' ')
                .append(defaultAutoIncrease).toString();
    }

    /**
     * SQL Server's names of the JDBC types it lacks (its TIMESTAMP is a row version); the others
     * as AbstractDialect gives them.
     */
    @Override
    public String columnType2SQL(int columnType, String columnSize) {
        switch (columnType) {
            case Types.DOUBLE:
                return "FLOAT";
            case Types.LONGVARCHAR:
            case Types.CLOB:
                return "TEXT";
            case Types.LONGNVARCHAR:
            case Types.NCLOB:
                return "NTEXT";
            case Types.TIMESTAMP:
                return "DATETIME";
            case Types.BOOLEAN:
                return "BIT";
            case Types.LONGVARBINARY:
            case Types.BLOB:
                return "IMAGE";
            default:
                return super.columnType2SQL(columnType, columnSize);
        }
    }

    /**
     * 需要得到identity生成的值
     */
    @Override
    protected String getIdentitySelectString() throws Exception {
        // @@identity returns the last identity value made in the session, which is how a row just
        // inserted into an identity column learns its key.
        return "select @@identity";
    }

    @Override
    public boolean supportsLimitOffset() {
        // SQL Server's TOP takes only a row count, so limits work but offsets do not, and
        // getLimitString rejects any positive offset.
        return false;
    }

    @Override
    public String getLimitString(String querySelect, int offset,
            int limit) {
        // A zero or negative offset passes. For example, "select a from t" with limit 5 becomes
        // "select top 5 a from t".
        if (offset > 0) {
            throw new UnsupportedOperationException(
                    "query result offset is not supported");
        }
        return new StringBuffer(querySelect.length() + QUERY_STRING_LENGTH)
                .append(querySelect)
                .insert(getAfterSelectInsertPoint(querySelect), " top " + limit)
                .toString();
    }

    /**
     * Finds where TOP must go: just past the first "select", or past "select distinct" when that
     * phrase starts at the same index, because TOP must follow DISTINCT. The search is
     * case-insensitive through lowercasing, so "SELECT DISTINCT a" gives 15 and "select a" gives
     * 6. DISTINCT is recognised only when exactly one space separates the two words.
     */
    static int getAfterSelectInsertPoint(String sql) {
        String select = "select";
        String distinctSelect = "select distinct";
        int selectIndex = sql.toLowerCase().indexOf(select);
        int selectDistinctIndex = sql.toLowerCase().indexOf(distinctSelect);
        return selectIndex
                + (selectDistinctIndex == selectIndex ? distinctSelect.length()
                        : select.length());
    }

    @Override
    public String defaultValidationQuery(Connection conn) {
        // The cheapest query SQL Server answers without a FROM, run to check that a connection
        // still responds.
        return "select 1";
    }

    @Override
    public String getCountSql(String sql) {
        // SQL Server needs an alias on a derived table, hence "t". For example, "select a from x"
        // becomes "SELECT COUNT(*) AS totalRowCount FROM (select a from x) t", and null SQL gives
        // null.
        return sql == null ? null : "SELECT COUNT(*) AS totalRowCount FROM (" + sql
                + ") t";
    }

    @Override
    public StoreProcedureParameter[] getStoreProcedureDeclarationParameters(
            Connection conn, String name, String parameterDefaultValue) {
        // Filled row by row so that the catch can still return the parameters read before a
        // failure.
        List list = new ArrayList();
        String query = getProcedureParametersSql(name);
        Statement stat = null;
        ResultSet resultSet = null;
        try {
            stat = conn.createStatement();
            resultSet = stat.executeQuery(query);
            // The 1-based position of the row, used only to name parameters that have no usable
            // name.
            int i = 1;
            while (resultSet.next()) {
                String parameterName = resultSet.getString("parameter");
                String dataType = resultSet.getString("type");
                boolean inOut = resultSet.getBoolean("inOut");
                // A null type becomes "" so the uppercase tests below can run; it then falls
                // through to sql2ColumnTypeForProcedure.
                dataType = dataType == null ? "" : dataType;
                int sqlType;
                if (dataType.toUpperCase().indexOf("CURSOR") > -1) {
                    // cursor type code
                    sqlType = OracleTypes.CURSOR;
                } else {
                    sqlType = sql2ColumnTypeForProcedure(dataType);
                }
                int paramMode;
                // isoutparam marks output parameters, which are treated as INOUT; all others are
                // IN.
                if (inOut) {
                    paramMode = StoreProcedureParameter.INOUT;
                } else {
                    paramMode = StoreProcedureParameter.IN;
                }
                StoreProcedureParameter tempPara;
                // Only character parameters receive the caller's default value, and the VARCHAR
                // test also matches NVARCHAR.
                if (dataType.toUpperCase().indexOf("VARCHAR") != -1
                        && StringUtils.isNotEmpty(parameterDefaultValue)) {
                    // Drops the first character because SQL Server parameter names begin with '@',
                    // so "@id" becomes "id". A null or one-character name becomes "storeParameter"
                    // plus its position, for example "storeParameter3" for the third row.
                    tempPara = new StoreProcedureParameter(
                            parameterName == null ? "storeParameter" + i
                                    : (parameterName.length() > 1 ? parameterName
                                            .substring(1)
                                            : "storeParameter" + i),
                            parameterDefaultValue, paramMode, sqlType);
                } else {
                    tempPara = new StoreProcedureParameter(
                            parameterName == null ? "storeParameter" + i
                                    : (parameterName.length() > 1 ? parameterName
                                            .substring(1)
                                            : "storeParameter" + i),
                            paramMode, sqlType);
                }
                list.add(tempPara);
                i++;
            }
            return (StoreProcedureParameter[]) list
                    .toArray(new StoreProcedureParameter[list.size()]);
        } catch (SQLException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return (StoreProcedureParameter[]) list
                    .toArray(new StoreProcedureParameter[list.size()]);
        } finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(stat);
        }
    }

    @Override
    @SuppressWarnings("all")
    public String getProcedureParametersSql(String procedureName) {
        // Procedure parameters are rows in syscolumns under the procedure's sysobjects entry
        // (xtype 'P'). Joining systypes on xusertype gives each parameter's type name, and
        // ordering by colorder keeps declaration order. The aliases match the column names read in
        // getStoreProcedureDeclarationParameters.
        return "select a.name AS parameter, c.name AS type ,a.isoutparam AS inOut "
                +
                " from   syscolumns  a,sysobjects  b,systypes  c  where  a.id=b.id  and  LOWER(b.xtype)= 'p' "
                + "and b.name='"
                + escapeLiteral(procedureName)
                + "' and  a.xusertype=c.xusertype ORDER BY  a.colorder";
    }

    protected String getProcedureSql(String procedureName) {
        // sp_helptext returns the procedure's source text as rows.
        return "sp_helptext '" + escapeLiteral(procedureName) + "'";
    }

    private static String escapeLiteral(String value) {
        // Doubling single quotes keeps the value inside one SQL string literal, so a'b becomes
        // a''b; null stays null.
        return value == null ? null : value.replace("'", "''");
    }

    @Override
    @SuppressWarnings("all")
    protected String getValueName() {
        return "Text";
    }

    @Override
    public String getTableCommentName(Connection conn, String tableName, String schema, String dbLink) {

        Statement statement = null;
        ResultSet result = null;

        try {

            statement = conn.createStatement();

            result = statement.executeQuery(getTableCommentExpression(conn, tableName, schema));

            // Only the first row counts; when no row is found, control falls through to return "".
            if (result.next()) {

                return result.getString("table_comment");
            }

        } catch (SQLException e) {

            // Errors are logged as warnings and give "", the same result as a table with no
            // comment.
            FRLogger.getLogger().log(Level.WARNING, e.getMessage());

            return "";
        } finally {

            DBUtils.closeResultSet(result);
            DBUtils.closeStatement(statement);
        }

        return "";
    }

    public List getTableFieldsInfor(Connection conn, String tableName, String schema, String dbLink) {

        // The base class supplies one map per column, keyed with "column_name". This method only
        // adds "column_comment" entries to those maps and returns the same list.
        List fieldList = super.getTableFieldsInfor(conn, tableName, schema, dbLink);

        Statement statement = null;

        ResultSet fieldsResult = null;

        try {

            statement = conn.createStatement();

            fieldsResult = statement.executeQuery(getFieldsInforExpression(conn.getCatalog(), tableName, schema));

            // Maps column name to comment; names must match exactly, case included.
            Map field = new HashMap();
            while (fieldsResult.next()) {

                field.put(fieldsResult.getString("COLUMN_NAME"), fieldsResult.getString("COLUMN_COMMENT"));
            }
            Iterator iterator = fieldList.iterator();

            while (iterator.hasNext()) {

                Map tableField = (Map) iterator.next();
                String fieldName = (String) tableField.get("column_name");
                // Columns the catalog query did not return keep whatever comment the base list
                // gave them.
                if (field.containsKey(fieldName)) {
                    tableField.put("column_comment", field.get(fieldName));
                }
            }
        } catch (SQLException e) {

            // A failure leaves fieldList exactly as the base class built it.
            FRLogger.getLogger().log(Level.WARNING, e.getMessage());

            return fieldList;
        } finally {

            DBUtils.closeResultSet(fieldsResult);
            DBUtils.closeStatement(statement);
        }
        return fieldList;
    }

    protected String getTableCommentExpression(Connection conn, String tableName, String schema) {

        // The left join keeps the row even when the table has no description, in which case
        // getString returns null rather than "". minor_id 0 selects the table-level property
        // rather than a column's, and only user tables (xtype 'U') are matched by name.
        return "select CAST(F.value AS nvarchar) table_comment from " +
                "(select name,id from sysobjects s where s.xtype='U' and s.name='" + escapeLiteral(tableName)
                + "') O Left join sys.extended_properties F " +
                "on O.id=F.major_id and F.minor_id= 0";
    }

    protected String getFieldsInforExpression(String catalog, String tableName, String schemaName) {

        // For each column of the table, the scalar subquery picks the extended property whose
        // minor_id is that column's id, or null when there is none.
        return "select sys.columns.name as column_name, " +
                "CAST((select value from sys.extended_properties where " +
                "sys.extended_properties.major_id = sys.columns.object_id and " +
                "sys.extended_properties.minor_id = sys.columns.column_id) AS nvarchar) as column_comment " +
                "from sys.columns where sys.columns.object_id = object_id('" + escapeLiteral(tableName) + " ')";
    }

    /**
     * row is 1-based because ROW_NUMBER starts at 1, so row 1 returns the first row.
     */
    @Override
    public String getSpecificRowSql(String sql, int row) {

        // ROW_NUMBER needs an OVER clause; ordering by a constant imposes no order of its own.
        // SQL Server also needs an alias on each derived table.
        return "select * from (select t.*, row_number() over (order by (select 0)) rk from(" + sql
                + ") t) t2 where rk = " + row;
    }

    /**
     * Returns the 1-based rows start+1 through end; with start 10 and end 20, raak runs from 11 to
     * 20. When cols is null or empty, "*" also returns the raak numbering column.
     */
    @Override
    public String getRowRangeSql(String sql, int start, int end, String[] cols) {

        String str = "select ";

        if (cols == null || cols.length == 0) {

            str += "*";
        } else {

            // Column names are joined exactly as given, without quoting.
            str += StableUtils.join(cols, ",");
        }

        str += " from (select t.*, row_number() over (order by (select 0)) raak from(" + sql
                + ") t) t2 where raak > " + start + " and raak < " + (end + 1);

        return str;
    }
}
