/*
 * Adapts the shared dialect to MySQL, with backtick quoting, MySQL type names, auto_increment
 * identities and LIMIT-based paging, including streaming reads through a fetch size of
 * Integer.MIN_VALUE. Stored procedure parameters and bodies come from mysql.proc: the database
 * name is cut from the connection URL and passed on joined to the procedure name by a backtick.
 * Whether a DATE column is really a YEAR column is asked of the database once per URL, user, table
 * and column, and the answer is kept in a static cache keyed by CTC. Table and column comments
 * come from information_schema through prepared statements that use the connection's catalog as
 * the schema.
 */
package com.fr.data.core.db.dialect;

import com.fr.base.StoreProcedureParameter;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dml.Table;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * MySQL 方言.
 */
public class MySQLDialect extends AbstractDialect {
    
    /**
     * This cache is static, so it is shared by every instance. Entries are never removed, and each
     * one is keyed by URL, user, table and column. Report threads read and fill it at the same
     * time, so it is a concurrent map.
     */
    private static Map yearDataMap = new ConcurrentHashMap();
    /**
     * The multiplier used to fold the four CTC fields together in hashCode.
     */
    private static final int DEFAULT_HASH_VALUE = 37;
    /**
     * Extra buffer capacity reserved for the " limit offset, count" suffix in getLimitString.
     */
    private static final int LIMITED_STRING_LENGTH = 20;
    /**
     * The keyword createSequence appends after the column type to make the column generate its own
     * values.
     */
    private static final String DEFAULT_INCREMENT_EM = "auto_increment";
    
    public MySQLDialect() {
    	// Backticks are MySQL's identifier quotes.
    	left_quote = "`";
    	right_quote = "`";
    }
    
    /* (non-Javadoc)
     * @see com.fr.data.core.db.dialect.Dialect#getFetchSize()
     */
    @Override
    public int getFetchSize() {
    	// Integer.MIN_VALUE tells the MySQL JDBC driver to stream rows one at a time instead of
    	// loading the whole result into memory.
    	return Integer.MIN_VALUE;
    }
    
    @Override
    public String columnType2SQL(int columnType, String columnSize) {
    	// BIT is mapped to VARCHAR(1) rather than a bit type, and parseOtherValue turns string BIT
    	// values back into booleans. Types not listed here use TypeUtils.getTypeName directly
    	// rather than the base class's mapping.
    	switch (columnType) {
    	case Types.BIT:
    		return "VARCHAR(1)";
    	case Types.BIGINT:
    		return "BIGINT(" + columnSize + ")";
    	case Types.LONGVARBINARY:
    		return "LONGBLOB";
    	case Types.VARBINARY:
    		return "varbinary(" + columnSize + ")";
    	case Types.BINARY:
    		return "TINYBLOB";
    	case Types.LONGVARCHAR:
    		return "longtext";
    	case Types.CHAR:
    		return "varchar(" + columnSize + ")";
    	case Types.NUMERIC:
    		return "numeric(" + columnSize + ")";
    	case Types.DECIMAL:
    		return "decimal(" + columnSize + ")";
    	case Types.INTEGER:
    		return "int";
    	case Types.SMALLINT:
    		return "SMALLINT(" + columnSize + ")";
    	case Types.REAL:
    		return "FLOAT";
    	case Types.VARCHAR:
            return "varchar(" + columnSize + ")";
    	case Types.BLOB:
    		return "MEDIUMBLOB";
    	case Types.CLOB:
    		return "longtext";
    	}
    	return TypeUtils.getTypeName(columnType);
    }
    
    @Override
    protected Object parseOtherValue(Object value, int sqlType) {
        // A BIT value that arrives as a string becomes a boolean: "0" gives false and any other
        // integer, such as "1", gives true. A non-numeric string makes Integer.parseInt throw
        // NumberFormatException, and all other values pass through unchanged.
        if(value instanceof String && sqlType == Types.BIT){
            value = Integer.parseInt((String)value) == 0? false : true;
        }
            
        return value;
    }
    
    public String createSequence(Connection conn, String tableName, String columnName, String columnType) {
        // For example, columnType "INT" gives "INT auto_increment".
        return (new StringBuffer()).append(columnType)
                .append(' ')
                .append(DEFAULT_INCREMENT_EM).toString();
    }

    /**
     * "auto_increment"方式取自增长列的值,使用方言getIdentitySelectString()取.
     */
    public String getIdentitySelectString() {
        // last_insert_id() is tracked per connection, so inserts in other sessions do not change
        // the value read here.
        return "select last_insert_id()";
    }

    public String getLimitString(String sql, int offset, int limit) {
        // Uses MySQL's "limit offset, count" form; offset 20 with limit 10 returns rows 21 to 30.
        return new StringBuffer(sql.length() + LIMITED_STRING_LENGTH)
                .append(sql).append(" limit " + offset + ", " + limit).toString();
    }
    
    @Override
    public boolean isYearData(Connection conn, int sqlType, Table table, String columnName) {
        // Only DATE type codes are checked, since a YEAR column can arrive with the DATE code and
        // only its type name tells them apart.
        if (sqlType != Types.DATE) {
            return false;
        }
        
        CTC ctc = new CTC(conn, table, columnName);
        // The get and the put are separate steps, so two threads can both query the same column;
        // both store the same answer, so the cache stays consistent.
        if (yearDataMap.get(ctc) == null) {
            boolean isYear = isYear(conn, table, columnName);
            yearDataMap.put(ctc, isYear);
            return isYear;
        }
        
        return (Boolean)yearDataMap.get(ctc);
    }
    
    private boolean isYear(Connection conn, Table table, String columnName) {
        // Runs a query over the column only to read the result metadata for its type name.
        String sql = "select " + columnName + " from " + table.toString();
        PreparedStatement ps = null;
        try {
            ps = conn.prepareStatement(sql);
            // This result set is not closed separately; closing the statement in finally also
            // closes it, as JDBC requires.
            ResultSet rs = ps.executeQuery();
            ResultSetMetaData metaData = rs.getMetaData();
            if (metaData.getColumnTypeName(1).equalsIgnoreCase("YEAR")) {
                return true;
            } else {
                return false;
            }
        } catch(SQLException e) {
                FRLogger.getLogger().error(e.getMessage(),e);
                return false;
        } finally {
            try {
                if (ps != null) {
                    ps.close();
                }
            } catch(SQLException e) {
                FRLogger.getLogger().error(e.getMessage(),e);
            }
        }
    } 
    
    /**
     * The cache key for yearDataMap, so the same table and column under another database URL or
     * user gets its own entry. As an inner class, each key holds a reference to the dialect that
     * built it.
     */
    private class CTC {
        private String url = null;
        private String user = null;
        private Table table = null;
        private String columnName = null;
        
        public CTC(Connection conn, Table table, String columnName) {
            try {
                // If reading the metadata fails, the error is logged and url and user stay null.
                this.url = conn.getMetaData().getURL();
                this.user = conn.getMetaData().getUserName();
            } catch(SQLException e) {
                FRLogger.getLogger().error(e.getMessage(),e);
            }
            this.table = table;
            this.columnName = columnName;
        }
        
        /**
         * Folds the four fields in order with multiplier 37. It must stay consistent with equals,
         * which compares the same four fields.
         */
        public int hashCode() {
            int result = 0;
            result = DEFAULT_HASH_VALUE * result + url.hashCode();
            result = DEFAULT_HASH_VALUE * result + user.hashCode();
            result = DEFAULT_HASH_VALUE * result + table.hashCode();
            result = DEFAULT_HASH_VALUE * result + columnName.hashCode();
            return result;
        }

        public boolean equals(Object obj) {
            if (!(obj instanceof CTC)) { 
                return false;
            }

            CTC ctc = (CTC)obj;
            
            return ComparatorUtils.equals(this.url, ctc.url) &&
            ComparatorUtils.equals(this.user, ctc.user) &&
            ComparatorUtils.equals(this.table, ctc.table) &&
            ComparatorUtils.equals(this.columnName, ctc.columnName);
        }
    }
    
    public String quartzDelegateClass() {
  		return "com.fr.third.org.quartz.impl.jdbcjobstore.MSSQLDelegate";
    }
    
    /* (non-Javadoc)
     * @see com.fr.data.core.db.dialect.Dialect#defaultValidationQuery(java.sql.Connection)
     */
    public String defaultValidationQuery(Connection conn) {
    	return "select 1";
    }
    
    /* (non-Javadoc)
     * @see com.fr.data.core.db.dialect.Dialect#supportsCascadeDelete()
     */
    public boolean supportsCascadeDelete() {
    	return false;
    }    

	public String buildForeignKeyString(String constraintName, String[] foreignKey, String referencedTable,
			String[] primaryKey, boolean referencesPrimaryKey) {
        // The separator is the first argument, so {"a","b"} gives "a, b".
        String cols = StringUtils.join(", ", foreignKey);

		// Builds ALTER TABLE clauses that add an index and then a constraint under the same name.
		// For example, constraint fk1 on {dept_id} referencing dept {id} gives " add index fk1
		// (dept_id), add constraint fk1 foreign key (dept_id) references dept (id)". The 30 is
		// only the initial capacity.
		return new StringBuffer(30)

		.append(" add index ")
                .append(constraintName)
                .append(" (").append(cols).append("), add constraint ")
                .append(constraintName).append(" foreign key (")
                .append(cols).append(") references ").append(referencedTable)
                .append(" (").append(StringUtils.join(", ", primaryKey))
                .append(')').toString();
	}
	
	@Override
	public StoreProcedureParameter[] getStoreProcedureDeclarationParameters(
			Connection conn, String name, String parameterDefaultValue) {
        List list = new ArrayList();
        String query;
        Statement stat = null;
		ResultSet resultSet = null;
        try {
        	String url = conn.getMetaData().getURL();
        	url = url.substring(url.lastIndexOf("/") == -1 ? 0 : url.lastIndexOf("/") + 1, url.length());
        	url = getDBName(url);
            // The backtick joins database and procedure into one argument, which
            // getProcedureParametersSql splits again.
            query = getProcedureParametersSql(url + "`" + name);
            stat = conn.createStatement();
            resultSet = stat.executeQuery(query);
            // A SQLException is logged, and the list is returned holding whatever was parsed
            // before it.
            addPara2ListFromResultset(list, resultSet);
        } catch (SQLException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        } finally {
        	DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(stat);
        }
        return (StoreProcedureParameter[]) list
                .toArray(new StoreProcedureParameter[list.size()]);
	}

    private void addPara2ListFromResultset(List list, ResultSet resultSet) {
        try {
            while (resultSet.next()) {
                // param_list holds the declared parameter text; InputStreamReader is given no
                // charset, so it decodes with the platform default.
                Blob blob = resultSet.getBlob("param_list");
                BufferedReader bf = new BufferedReader(new InputStreamReader(
                        blob.getBinaryStream()));
                List parameterList = getParaFromBufferReader(bf);
                // A procedure with no parameters yields an empty list and is skipped.
                if(parameterList.isEmpty()){
                    continue;
                }
                String[] parameters = new String[parameterList.size()];
                for (int i = 0; i < parameterList.size(); i++) {
                    String temp = (String) parameterList.get(i);
                    parameters[i] = temp.endsWith(",") ? temp.substring(0,
                            temp.length() - 1) : temp;
                }
                list.addAll(parameterToList(parameters));
            }
        } catch (SQLException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
    }

	private List getParaFromBufferReader(BufferedReader bf) {
		List parameterList = new ArrayList();
        try {
            String temp = "";
            while ((temp = bf.readLine()) != null) {
                if (!StringUtils.isBlank(temp)) {
                    // Each non-blank line is split on commas and blank pieces are dropped, so the
                    // lines "IN a INT," and " OUT b INT" yield "IN a INT" and " OUT b INT",
                    // leading space kept.
                    String split[] = temp.split(",");
                    for (int i = 0; i < split.length; i++) {
                        String para = split[i];
                        if (!StringUtils.isBlank(para)) {
                            parameterList.add(para);
                        }
                    }
                }
            }
        } catch (IOException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
		return parameterList;
	}

	@Override
	protected String getProcedureParametersSql(String procedureName) {
    	// procedureName must have the form "db`name": piece 0 is the database and piece 1 the
    	// procedure. A name without a backtick makes index 1 out of bounds.
    	String dbAndProcedureName[] = procedureName.split("`");
		// body is selected as well so that getProcedureSql can reuse this query for
		// getStoreProcedureText.
		return "select param_list, body from mysql.proc where mysql.proc.name='" + escapeLiteral(dbAndProcedureName[1]) + "' and mysql.proc.db='" + escapeLiteral(dbAndProcedureName[0]) + "' and mysql.proc.type='PROCEDURE'";
	}

	private static String escapeLiteral(String value) {
		// MySQL treats backslash as an escape in string literals by default, so backslashes are
		// doubled along with single quotes; a\b'c becomes a\\b''c.
		return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
	}

	@Override
	public String getStoreProcedureText(Connection conn, String name, String charSetName) {
		String query;
        Statement stat = null;
		ResultSet resultSet = null;
        try {
        	String url = conn.getMetaData().getURL();
        	url = url.substring(url.lastIndexOf("/") == -1 ? 0 : url.lastIndexOf("/") + 1, url.length());
        	url = getDBName(url);
        	// Only the last dot-separated segment of name is used, so "sales.myproc" gives
        	// "myproc"; the database always comes from the URL.
        	String[] tableName = name.split("\\.");
            query = getProcedureSql(url + "`" + tableName[tableName.length - 1]);
            stat = conn.createStatement();
            resultSet = stat.executeQuery(query);
            StringBuffer sb = new StringBuffer();
            if (!resultSet.next()) {
            	// A missing procedure and any failure both return this same text.
            	return "ERROR FETCHING...";
            } else {
            	Blob blob = resultSet.getBlob("body");
            	// The body blob is decoded with the caller's charSetName; an unknown charset is
            	// caught below.
            	return GeneralUtils.inputStream2String(blob.getBinaryStream(), charSetName);
            }
        } catch (SQLException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return "ERROR FETCHING...";
        } catch (UnsupportedEncodingException e){
            FRLogger.getLogger().error(e.getMessage());
            return "ERROR FETCHING...";
        }finally {
        	DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(stat);
        }
	}
	
	private String getDBName(String name) {
		// Strips a query string such as "?useSSL=false" from the database segment.
		int index = name.indexOf("?");
		return index == -1 ? name : name.substring(0, index);
	}
    
    protected String getProcedureSql(String procedureName) {
        // The parameter query already selects body, which is the column getStoreProcedureText
        // reads.
        return getProcedureParametersSql(procedureName);
    }

    public String getTableCommentName(Connection conn, String tableName, String schema, String dbLink) {

		PreparedStatement statement = null;
		ResultSet result = null;

		try {

			// MySQL reports the database as the catalog, so getCatalog fills table_schema. Values
			// are bound as parameters rather than pasted into the SQL.
			statement = conn.prepareStatement("select table_comment from information_schema.tables " +
					" where table_schema = ? and table_name = ?");
			statement.setString(1, conn.getCatalog());
			statement.setString(2, tableName);

			result = statement.executeQuery();

			if (result.next()) {

				return result.getString("table_comment");
			}

		} catch (SQLException e) {

			// Errors give "" without being logged.
			return "";
		} finally {

			DBUtils.closeResultSet(result);
			DBUtils.closeStatement(statement);
		}

		return "";
    }

    @Override
    public List getTableFieldsInfor(Connection conn, String tableName, String schema, String dbLink) {

    	// Same merge as the SQL Server dialect: the base list's "column_name" maps gain
    	// "column_comment" from information_schema, and the same list is returned.
    	List fieldList = super.getTableFieldsInfor(conn, tableName, schema, dbLink);

		PreparedStatement statement = null;
		ResultSet fieldsResult = null;
		
		try {
			
			statement = conn.prepareStatement("select COLUMN_NAME, COLUMN_COMMENT " +
					"from information_schema.COLUMNS where TABLE_SCHEMA = ? and table_name = ?");
			statement.setString(1, conn.getCatalog());
			statement.setString(2, tableName);

			fieldsResult = statement.executeQuery();

			Map field = new HashMap();
			while (fieldsResult.next()) {

				field.put(fieldsResult.getString("COLUMN_NAME"), fieldsResult.getString("COLUMN_COMMENT"));
			}
			Iterator iterator = fieldList.iterator();
			
			while (iterator.hasNext()) {

				Map tableField = (Map) iterator.next();
				String fieldName = (String) tableField.get("column_name");
				if (field.containsKey(fieldName)) {
					
					tableField.put("column_comment", field.get(fieldName));
				}
			}
		} catch (SQLException e) {
			
			// On failure, the base list is returned unchanged and nothing is logged.
			return fieldList;
		} finally {
			
			DBUtils.closeResultSet(fieldsResult);
			DBUtils.closeStatement(statement);
		}
		return fieldList;
    }
    
    public ResultSet createLimitResultSet(com.fr.data.impl.Connection database, Connection conn, Statement stmt, 
			String[] columnNames, String schema, String tableName, String dbLink, long startRow) throws SQLException {
		Table table = new Table(schema, tableName);
		// MySQL needs a count after an offset, so Integer.MAX_VALUE is used to return the rest of
		// the table; startRow 100 gives "limit 100,2147483647".
		String query = "select * from " + table2SQL(table) + 
				" limit " + startRow + "," + Integer.MAX_VALUE;
		
		// Streams rows; the MySQL driver streams only on forward-only, read-only statements such
		// as those from createLimitUseStatement.
		stmt.setFetchSize(Integer.MIN_VALUE);
		return stmt.executeQuery(dealWithSqlCharSet(query, database));
		
	}
    
    public Statement createLimitUseStatement(Connection conn) throws SQLException {
    	// Forward-only and read-only are what the MySQL driver needs before a minimum-integer
    	// fetch size makes it stream.
    	return conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
    }
	
	public String createLimitSQL(String sql, String[] columnName, long startRow) {
		// The check is case-sensitive and matches only lowercase "limit". When it matches, the
		// query is wrapped because a second LIMIT cannot follow the first: "select * from a limit
		// 5" with startRow 2 becomes "select * from (select * from a limit 5) t limit
		// 2,2147483647".
		if (sql.indexOf("limit") != -1) {
			return "select * from (" + sql + ") t limit " + startRow + "," + Integer.MAX_VALUE;
		} 
		return sql + " limit " + startRow + "," + Integer.MAX_VALUE;
	}

    @Override
    public String getSpecificRowSql(String sql, int row) {

        // row is 1-based, so row 1 gives "limit 0 , 1". MySQL requires the alias newTab on the
        // derived table.
        return "select * from (" + sql + ") as newTab limit " + (row-1) + " , 1";
    }

    @Override
    public String getRowRangeSql(String sql, int start, int end, String[] cols) {

        String str = "select ";

        if (cols == null || cols.length == 0) {

            str += "*";
        } else {

            str += StableUtils.join(cols, ",");
        }

        // With start 10 and end 20 this gives "limit 10 , 10", that is rows 11 to 20, the same
        // window the SQL Server dialect returns.
        str += " from (" + sql + ") as newTab limit " + start + " , " + (end - start);

        return str;
    }

    @Override
    public String getTopNRowSql(int rowCount, Table table) {

        // Returns the first rowCount rows of the table.
        return "select * from " + table2SQL(table) + " limit 0, " + rowCount;
    }

    public void setForeignKeyChecks(Connection conn, int keyChecks) {
        // 0 turns foreign key checking off and 1 turns it on, for this connection's session only;
        // errors are logged, not thrown.
        String sql = "SET FOREIGN_KEY_CHECKS = " + keyChecks + ";";

        PreparedStatement statement = null;
        try {
            statement = conn.prepareStatement(sql);

            statement.execute();

        } catch (SQLException e) {

            FRLogger.getLogger().error(e.getMessage());
        } finally {
            DBUtils.closeStatement(statement);
        }
    }
}
