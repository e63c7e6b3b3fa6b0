/*
 * Supplies Oracle-specific SQL and JDBC behaviour to the dialect layer. It covers column type
 * names for DDL, ROWNUM-based paging and row selection, catalog queries over all_tables,
 * user_source, user_arguments and the comment views, and auto-increment through a sequence plus a
 * before-insert trigger. Auto-increment is stateful: createSequence stores the sequence, table and
 * column names on the instance, and createTrigger reads them later, so both calls must be made in
 * that order on the same object. CURRVAL lookups consult a class-wide sequence.properties mapping
 * that is loaded lazily, once. Most catalog methods log SQL errors and return an empty array, an
 * empty string or a partial list instead of throwing.
 */
package com.fr.data.core.db.dialect;

import com.fr.base.StoreProcedureParameter;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.handler.DBTimestampTypeHandler;
import com.fr.data.core.db.handler.DialectSQLTypeHandlerFactory;
import com.fr.data.core.db.handler.SQLTypeHandlerFactory;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import oracle.jdbc.OracleTypes;

/**
 * Oracle Dialect.
 * 
 */
public class OracleDialect extends AbstractDialect {
    
	 /**
	  * Static, so every instance shares it, and buildSQLTypeHandlerFactory returns it. The static
	  * block below registers DBTimestampTypeHandler for Types.DATE, so Oracle DATE columns are
	  * handled as timestamps.
	  */
	 public static DialectSQLTypeHandlerFactory oracleDialectSQLTypeHandlerFactory = new DialectSQLTypeHandlerFactory();
    /**
     * 分页SQL缓冲区的额外长度
     */
    private static final int EXPRESSION_PADDING = 100;

    /**
     * Returned by getFetchSize; nothing in this class assigns it after initialisation.
     */
    private int oracleFetchSize = 1024;

    /**
     * Written by createOracleSequence and reset to empty by createSequence when creation fails; a
     * blank value makes createTrigger return without doing anything.
     */
    private String sequenceName = "";
    /**
     * Holds the table name still wrapped in quotes. createTrigger strips the first and last
     * characters to build the trigger name, and uses the quoted form in the ON clause.
     */
    private String table = "";
    private String column = "";

    /**
     * Gets the fetch size for optimizing JDBC driver performance in this dialect.
     * 
     * @return The System specific fetch size(maybe not equal to the predefined value or setting).
     */
    public int getFetchSize() {
        return this.oracleFetchSize;
    }

    /**
     * Expects tableName wrapped in quote characters, because createOracleSequence drops its first
     * and last characters to build the sequence name.
     */
    public String createSequence(Connection conn, String tableName, String columnName, String columnType) {
        try {
            createOracleSequence(conn, tableName, columnName);
        } catch (SQLException e) {
        	   FRLogger.getLogger().error(e.getMessage(),e);
        	   this.sequenceName = "";
        }
        // The column type is returned unchanged. A failure to create the sequence is logged, and
        // createTrigger then makes no trigger.
        return columnType;
    }
    
    /**
     * Double quotes are the identifier quotes, and the quote stripping in createOracleSequence,
     * createTrigger and getOravleIncCURRValue assumes them.
     */
    public OracleDialect()
    {
    	super();
    	left_quote = "\"";
    	right_quote = "\"";
    }
    
    private void createOracleSequence(Connection conn, String tableName, String column) throws SQLException {
        // Example: tableName "\"orders\"" gives ORDERS_SEQUENCE. The upper-case form matches how
        // Oracle folds unquoted identifiers, so it lines up with the _SEQUENCE suffix that
        // getOravleIncCURRValue appends.
        String tableSequence = (tableName.substring(1, tableName.length() - 1) + "_sequence").toUpperCase();
        // These fields are what createTrigger reads, so createTrigger only does something after
        // createSequence has created the sequence on the same instance.
        this.sequenceName = tableSequence;
        this.table = tableName;
        this.column = column;

        // Any earlier sequence of that name is dropped first. The error raised when none exists is
        // swallowed, so setup works both for a new table and for a recreated one.
        Statement statement = conn.createStatement();
        try {
            statement.execute("drop sequence " + tableSequence.toUpperCase());
            statement.close();
        } catch (Exception e) {
            statement.close();
        }

        // The sequence starts at 1. CYCLE wraps it back to minvalue 0 after maxvalue, and NOCACHE
        // makes the database hand out values one at a time instead of preallocating them.
        PreparedStatement preparedStatement = conn.prepareStatement("create sequence " + tableSequence
                + " start with 1 increment by 1 minvalue 0 maxvalue 999999999999 cycle nocache");
        try {
            preparedStatement.execute();
        } finally {
            preparedStatement.close();
        }

    }
    
    static {
    		// Runs once at class load, so buildSQLTypeHandlerFactory already returns a factory
    		// with the DATE mapping in place.
    		oracleDialectSQLTypeHandlerFactory.register(Types.DATE, new DBTimestampTypeHandler()); 
    }

    /**
     * 获取选择自增序列的值的SQL语句
     * 
     * @return 需要获取自增序列的值的SQL语句
     */
    public static String getOravleIncCURRValue(String tableName) {
        // Quotes are removed so the name matches keys in sequence.properties. Example:
        // "\"orders\"" with no mapping gives orders_SEQUENCE.CURRVAL.
        if (tableName.startsWith("\"") && tableName.endsWith("\"")) {
            tableName = tableName.substring(1, tableName.length() - 1);
        }
        // A sequence.properties entry for the table takes precedence over the naming convention
        // used by createOracleSequence.
        String sequence = getSequenceByTable(tableName);
        if (sequence != null) {
            return sequence + ".CURRVAL";
        }
        return tableName + "_SEQUENCE.CURRVAL";
    }

    /**
     * Maps table names to sequence names; it is null until initSequenceProperties runs, which
     * getSequenceByTable always calls first.
     */
    private static Properties sequenceProperties;

    private static String getSequenceByTable(String tableName) {
        initSequenceProperties();
        return sequenceProperties.getProperty(tableName);
    }

    /**
     * Guard for the double-checked load. It is set even when reading fails, so a missing or
     * unreadable file is not tried again.
     */
    private static boolean isInitSequenceProperties = false;

    private static void initSequenceProperties() {
        if (isInitSequenceProperties) {
            return;
        }
        synchronized (OracleDialect.class) {
            if (isInitSequenceProperties) {
                return;
            }
            // A new empty Properties is created before reading, so without the file every lookup
            // returns null and callers use the default sequence name.
            sequenceProperties = new Properties();
            try {
                InputStream inputStream = GeneralContext.getEnvProvider().readBean("sequence.properties","resources");
                if(inputStream != null){
                	sequenceProperties.load(inputStream);
                }
            } catch (Exception e) { /* 不处理，避免加在不存在的文件报错 */
            }
            isInitSequenceProperties = true;
        }

    }

    /**
	 * get sql to select the identity value of a row inserted in the current session
	 * (for example, in mysql/sqlserver) 
	 * use select @@identity statement, which returns the identity value of the row
	 * last inserted in the current session 
	 * 
	 * @return String to get the identity value of a row inserted in the current session
	 * @throws Exception
	 */
	public String getIdentitySelectString(String table, String column, int type) throws Exception {
	    // In Oracle, CURRVAL is defined only after NEXTVAL has run in the same session. This query
	    // therefore depends on an earlier insert in that session whose trigger drew a value.
	    return "select " + getOravleIncCURRValue(table) + " from dual";
	}
    
	public String column2SQL4WhereSQL(String columnName, int type) {
        // Oracle blank-pads CHAR values to the column width, so the column is trimmed before
        // comparison to let unpadded values match.
        if (type == Types.CHAR) {
            return "trim(" + column2SQL(columnName) + ")";
        } else {
            return column2SQL(columnName);
        }

    }
    
    public void createTrigger(Connection conn) {
    	if(StringUtils.isBlank(sequenceName)){
    		return;
    	}
    	
    	// Example: table "\"orders\"", column "\"id\"" and sequence ORDERS_SEQUENCE produce:
    	// create or replace trigger ordersTrigger before insert on "orders" for each row begin
    	// select ORDERS_SEQUENCE.nextval into :new.id from dual; end;
    	String tableTrigger = table.substring(1, table.length() - 1) + "Trigger";
    	
    	StringBuffer  triggers = new StringBuffer();
    	String columnName = column;
    	if(column.matches("^\".*\"$")){
    		columnName = column.substring(1,column.length() -1);
    	}
		triggers.append("create or replace trigger ")
				.append(tableTrigger).append(" before insert on ")
				.append(table).append(" for each row begin select ")
				.append(sequenceName).append(".nextval into :new.")
				.append(columnName).append(" from dual; end;");
    	
		// A failure is logged and not rethrown, so the caller gets no sign that the trigger is
		// missing.
		Statement statement = null;
		try{
			statement = conn.createStatement();
			statement.execute(triggers.toString());
			statement.close();
		} catch (SQLException e) {
				FRLogger.getLogger().error(e.getMessage(),e);
			   try{
				   if (statement != null) {
					   statement.close();
				   }
			   }catch (SQLException e1) {
				   FRLogger.getLogger().error(e1.getMessage(),e1);
			   }
		}
    }

	@SuppressWarnings("deprecation")
	public String columnType2SQL(int columnType, String columnSize) {
		// All numeric JDBC types become NUMBER(size) with the size given. BOOLEAN is fixed at
		// NUMBER(1,0), BIT becomes VARCHAR2(1) and OTHER becomes NCLOB; any type not listed falls
		// back to TypeUtils' name for it. Example: VARCHAR with "50" gives VARCHAR2(50).
		switch (columnType) {
		case Types.CHAR:
			return "CHAR(" + columnSize + ")";
		case Types.VARCHAR:
			return "VARCHAR2(" + columnSize + ")";
		case Types.LONGVARCHAR:
			return "LONG";
		case Types.NUMERIC:
			return "NUMBER(" + columnSize + ")";
		case Types.DECIMAL:
			return "NUMBER(" + columnSize + ")";
		case Types.BOOLEAN:
			return "NUMBER(1,0)";
		case Types.TINYINT:
			return "NUMBER(" + columnSize + ")";
		case Types.SMALLINT:
			return "NUMBER(" + columnSize + ")";
		case Types.INTEGER:
			return "NUMBER(" + columnSize + ")";
		case Types.BIGINT:
			return "NUMBER(" + columnSize + ")";
		case Types.REAL:
			return "NUMBER(" + columnSize + ")";
		case Types.FLOAT:
			return "NUMBER(" + columnSize + ")";
		case Types.DOUBLE:
			return "NUMBER(" + columnSize + ")";
		case Types.BINARY:
			return "RAW(" + columnSize + ")";
		case Types.VARBINARY:
			return "RAW(" + columnSize + ")";
		case Types.LONGVARBINARY:
			return "LONG RAW";
		case Types.OTHER:
			return "NCLOB";
		case Types.BIT:
			return "VARCHAR2(1)";
		default:
			return TypeUtils.getTypeName(columnType);
		}
	}

    /**
     * Returns the connected user name, which Oracle uses as the default schema, or an empty string
     * if the query fails. dual has one row, so the loop assigns at most once.
     */
    public static String getOracleCurrentUserSchema(Connection connection) {
        String schema = "";
        String sql = "select user from dual";
        PreparedStatement st = null;
        ResultSet rs = null;
        try {
            st = connection.prepareStatement(sql);
            rs = st.executeQuery();
            while (rs.next()) {
                schema = rs.getString("user");
            }
        } catch (Exception e) {
        	    FRLogger.getLogger().error(e.getMessage());
        } finally {
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(st);
        }
        return schema;
    }

    /**
     * The owner filter is a bind placeholder; getTableProcedure binds it only when schema is not
     * blank, which matches when the placeholder is added here.
     */
    private String getOracleSQL(String schema) {
        String sql = "select owner,table_name from all_tables";
        if (!StringUtils.isBlank(schema)) {
            sql += " where owner=?";
        }
        return sql;
    }

    /**
     * Doubles each single quote so the value can be embedded in a '...' literal; for example a'b
     * becomes a''b.
     */
    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    public TableProcedure[] getTableProcedure(com.fr.data.impl.Connection database, Connection connection, String schema, boolean isOracleSys) throws Exception {
        List tvList = new ArrayList();
        String userSchema = getOracleCurrentUserSchema(connection);
        // Tables of a schema other than the current user's are listed only when isOracleSys is
        // true; otherwise an empty array is returned without any query.
        boolean notshowTable = !isOracleSys && !ComparatorUtils.equals(userSchema, schema);
        if (notshowTable) {
            return new TableProcedure[0];
        }
        String sql = getOracleSQL(schema);
        PreparedStatement st = connection.prepareStatement(sql);
        ResultSet rs = null;
        try {
            if (!StringUtils.isBlank(schema)) {
                st.setString(1, schema);
            }
            rs = st.executeQuery();
            while (rs.next()) {
            	// Table names pass through dealWithValueCharSet using the connection's settings
            	// before they are stored; the owner is kept as read.
            	tvList.add(new TableProcedure(rs.getString("owner"), dealWithValueCharSet(rs.getString("table_name"), database), "TABLE", this));
            }
        } finally {
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(st);
        }
        return (TableProcedure[]) tvList.toArray(new TableProcedure[tvList.size()]);
    }


    /**
     * Only the current user's own procedures are listed, since the query reads user_source; the
     * result and catalog arguments are not used.
     */
    public  TableProcedure[] getProcedureList(Connection connection, ResultSet result, String catalog, String schema){
        String userSchema = getOracleCurrentUserSchema(connection);
        if (!ComparatorUtils.equals(userSchema, schema)) {
            return new TableProcedure[0];
        }
        return getUserStoreProcedure(connection,schema);
    }

    /**
     * 获取用户管理的存储过程,与表放在一个数组中.存储过程放在catelog为schema所对应的用户的自身名下
     * @param connection 数据库连接
     * @param schema 数据库用户名
     * @return 存储过程数组.
     */
    private TableProcedure[] getUserStoreProcedure(Connection connection,String schema){
        List<TableProcedure> stList = new ArrayList<TableProcedure>();
        // DISTINCT is needed because user_source holds one row per source line. Each package is
        // then expanded into its member procedures.
        String sql = "select distinct name, type from user_source where type in ('PACKAGE','PROCEDURE')";
        try {
            PreparedStatement st = connection.prepareStatement(sql);
            ResultSet rs = st.executeQuery();
            while(rs.next()){
                String name = rs.getString("name");
                String type = rs.getString("type");
                if(ComparatorUtils.equals("PACKAGE",type)){//包中的存储过程要特殊处理一下...
                    dealPackageStoreProcedure(stList,connection.getMetaData(),schema,name);
                }else{//独立的存储过程.
                    stList.add(new TableProcedure(schema, name, "PROCEDURE", this));
                }
            }
            rs.close();
            st.close();
        } catch (SQLException e) {
            FRLogger.getLogger().errorWithServerLevel(e.getMessage(),e);
        }
        return stList.toArray(new TableProcedure[stList.size()]);
    }

    /**
     * 处理属于某包下面的存储过程 配合显示时的需要，存储过程包不再放在存储过程的树节点里，直接在用户管理下显示。
     * 显示格式为：package_name.store_procedure_name的形式.
     * @param stList 加载到的存储过程列表
     * @param metaData 数据库描述信息
     * @param schema 用户名
     * @param catalog 数据包名
     */
    private void dealPackageStoreProcedure(List<TableProcedure> stList, DatabaseMetaData metaData, String schema, String catalog) {
        /*通过数据库元数据，加载数据包中的存储过程.
        重载的存储过程名后面会带上分号及序号，需要去掉.*/
        ResultSet result = null;
        try {
            // The package name is passed as the catalog argument, which is how the Oracle driver
            // limits getProcedures to one package. Each row's column 1 (PROCEDURE_CAT) is read
            // back as the package name.
            result = metaData.getProcedures(catalog, schema, "%");
            while(result.next()){
                String procedureName = result.getString(3);
                // Overloaded procedures come back as name;1, name;2, and the suffix after the last
                // semicolon is cut. Example: GET_DATA;2 in package PKG is listed as PKG.GET_DATA,
                // so each overload adds an entry with the same display name.
                int cIndex = procedureName.lastIndexOf(";");
                if(cIndex > 0){
                    procedureName = procedureName.substring(0, cIndex);
                }
                String packageName = result.getString(1);//存储过程对应的package名
                procedureName = packageName+"."+procedureName;
                // Column 2 of a getProcedures row is the schema, so entries carry the owner as the
                // database reports it.
                stList.add(new TableProcedure(result.getString(2), procedureName, "PROCEDURE", this));
            }
            result.close();
        } catch (SQLException e) {
            FRLogger.getLogger().errorWithServerLevel(e.getMessage(),e);
        }
    }

    /**
     * 得到oracle 的分页SQL.
     * 
     * @param sql
     *            select sentence.
     * @param offset
     *            offset for the first row to fetch.
     * @param limit
     *            how many to fetch to this page.
     * 
     * @return limit sql.
     * 
     */
    public String getLimitString(String sql, int offset, int limit) {
        // A trailing " for update" is removed before wrapping and appended again afterwards, so
        // the lock clause applies to the outer query and not to the subquery. The match needs
        // exactly one space before "for update".
        sql = sql.trim();

        boolean isForUpdate = false;

        String tmp = " for update";

        if (sql.toLowerCase().endsWith(tmp)) {
            sql = sql.substring(0, sql.length() - tmp.length());
            isForUpdate = true;
        }

        // EXPRESSION_PADDING only sizes the buffer's initial capacity for the wrapper text; it
        // does not limit the output.
        StringBuffer pagingSelect = new StringBuffer(sql.length() + EXPRESSION_PADDING);

        pagingSelect.append("select * from ( select row_.*, rownum rownum_ from ( ");

        pagingSelect.append(sql);

        // Oracle assigns ROWNUM as rows are produced, so "rownum > n" on its own returns nothing.
        // The upper bound is applied inside and the lower bound on the aliased rownum_. Example:
        // offset 20 and limit 10 keep rows 21 to 30.
        pagingSelect.append(" ) row_ where rownum <= " + (offset + limit) + ") where rownum_ > " + offset);

        if (isForUpdate) {
            pagingSelect.append(" for update");
        }

        return pagingSelect.toString();

    }

	@Override
	public String quartzDelegateClass() {
		// The class name goes to Quartz's JDBC job store, which uses that delegate for
		// Oracle-specific SQL.
		return "com.fr.third.org.quartz.impl.jdbcjobstore.oracle.OracleDelegate";
	}


    public String defaultValidationQuery(Connection conn) {
        // dual always has exactly one row, so this is a cheap query for checking a connection.
        return "select 1 from dual";
    }

	/**
	 * 通过解析表的字段类型来得到对应的存储过程字段类型(in_out)
	 */
    @SuppressWarnings("deprecation")
	@Override
	public StoreProcedureParameter[] getStoreProcedureDeclarationParameters(
			Connection conn, String name, String parameterDefaultValue) {

		List list = new ArrayList();

		String query = this.getProcedureParametersSql(name);
		Statement stat = null;
		ResultSet resultSet = null;
		try {
			stat = conn.createStatement();
			resultSet = stat.executeQuery(query);

			// Counts rows from 1, so a parameter without a name gets storeParameter1,
			// storeParameter2 and so on, by row order.
			int i = 0;
			// Oracle获取参数信息的列名分别为：argument_name, Data_type, in_out, pls_type
			while (resultSet.next()) {
				i++;
				String parameterName = resultSet.getString("argument_name");
				String dataType = resultSet.getString("Data_type");
				String inOut = resultSet.getString("in_out");
				String plsType = resultSet.getString("pls_type");

				// 有时候这些字段会为空
				parameterName = parameterName == null ? "storeParameter" + i : parameterName;
				dataType = dataType == null ? "" : dataType;

				int type;
				// Any data type containing CURSOR, such as REF CURSOR, maps to OracleTypes.CURSOR.
				// All other types are derived from pls_type.
				if (dataType.toUpperCase().indexOf("CURSOR") > -1) {
					// Oracle游标类型
					type = OracleTypes.CURSOR;
				} else {
					type = sql2ColumnTypeForProcedure(plsType);
				}

				StoreProcedureParameter tempPara = null;
				// Only data types containing VARCHAR (VARCHAR2 included) take the caller's default
				// value, and only when that value is not empty.
				if (dataType.toUpperCase().indexOf("VARCHAR") != -1
						&& StringUtils.isNotEmpty(parameterDefaultValue)) {
					// 对于VARCHAR类型，以外部指定的值为默认值
					tempPara = new StoreProcedureParameter(parameterName,
							parameterDefaultValue, sql2ParameterType(inOut), type);
				} else {
					tempPara = new StoreProcedureParameter(parameterName,
							sql2ParameterType(inOut), type);
				}

				list.add(tempPara);
			}

			return (StoreProcedureParameter[]) list
					.toArray(new StoreProcedureParameter[list.size()]);
		} catch (SQLException e) {
			FRLogger.getLogger().error(e.getMessage(), e);
		} finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(stat);
		}

		// Reached after a SQLException; it returns the parameters read before the failure, which
		// may be none.
		return (StoreProcedureParameter[]) list
				.toArray(new StoreProcedureParameter[list.size()]);

	}

    /**
     * Returns the shared static factory, so registrations made in the static block apply to every
     * instance.
     */
    public SQLTypeHandlerFactory buildSQLTypeHandlerFactory() {
		return oracleDialectSQLTypeHandlerFactory;
	}

	@Override
	public String getProcedureParametersSql(String procedureName) {
		// The name is embedded as a literal after quote escaping, and rows are ordered by position
		// so parameters come back in declaration order.
		return "select argument_name, Data_type, in_out, pls_type from sys.user_arguments WHERE OBJECT_NAME='"
				+ escapeLiteral(procedureName) + "' order by position";
	}

	@Override
	public String getTableCommentName(Connection conn, String tableName,
			String schema, String dbLink) {
		PreparedStatement statement = null;
		ResultSet result = null;
		try {
			// A database link is appended to the view name; for example dbLink REMOTE reads
			// all_tab_comments@REMOTE. Only the first row's comment is returned; no row or a SQL
			// error gives an empty string.
			statement = conn.prepareStatement("select comments as table_comment from all_tab_comments"
							+ getDBLinkValue(dbLink)
							+ " where table_name = ?"
							+ " and owner = ?");
			statement.setString(1, tableName);
			statement.setString(2, schema);
			result = statement.executeQuery();
			if (result.next()) {
				return result.getString("table_comment");
			}
		} catch (SQLException e) {
			return StringUtils.EMPTY;
		} finally {
			DBUtils.closeResultSet(result);
			DBUtils.closeStatement(statement);
		}

		return StringUtils.EMPTY;
	}
	
	public static String getDBLinkValue(String dbLink){
		// Returning "" for a blank link lets callers append the suffix to a view name without
		// checking first.
		if(StringUtils.isBlank(dbLink)){
			return "";
		}
		return "@" + dbLink;
	}
	
	private String getTableInfoString(String schema, String tableName,
			String dbLink) {
		Table table = new Table(schema, tableName);
		// "where 1=2" returns no rows, but the result set still has metadata for every column.
		return "select * from " + table2SQL(table) + getDBLinkValue(dbLink)
				+ " where 1=2";
	}
	
	private static String getTablePrimaryKeyString(String schema,String tableName,String dbLink) {
		// Joins constraints to their columns by constraint name and keeps only primary-key
		// constraints, type 'P'.
		return "select col.column_name from all_constraints"
				+ getDBLinkValue(dbLink) + " con, all_cons_columns"
				+ getDBLinkValue(dbLink) + " col"
				+ " where con.constraint_name = col.constraint_name  "
				+ "and col.owner = '" + escapeLiteral(schema) + "' "
				+ "and con.constraint_type='P' " + "and col.table_name= '"
				+ escapeLiteral(tableName) + "'";
	}
	
	/**
	 * Builds one map per column with the keys column_name, column_type, column_size and
	 * column_key, using result set metadata read through the database link. It returns null on any
	 * exception.
	 */
	private List getDBLinkTableFieldsInfo(Connection conn, String tableName,
			String schema, String dbLink) {
		Statement statement = null;
		ResultSet keyResult = null;
		ResultSet fieldsResult = null;
		try {
			statement = conn.createStatement();

			Set primaryKeySet = new HashSet();
			// 获取主键信息
			keyResult = statement.executeQuery(getTablePrimaryKeyString(schema,
					tableName, dbLink));
			// The key set is filled before the next executeQuery, because running the same
			// Statement again closes its previous ResultSet.
			while (keyResult.next()) {
				primaryKeySet.add(keyResult.getString("COLUMN_NAME"));
			}

			// 获取表的字段信息
			fieldsResult = statement.executeQuery(getTableInfoString(schema,
					tableName, dbLink));
			ResultSetMetaData meta = fieldsResult.getMetaData();
			int columnCount = meta.getColumnCount();
			List fieldList = new ArrayList();
			// JDBC metadata columns are numbered from 1, hence i + 1. The size stored is the
			// display size.
			for (int i = 0; i < columnCount; i++) {
				Map field = new HashMap();
				String columnName = meta.getColumnLabel(i + 1);
				field.put("column_name", columnName);
				field.put("column_type", new Integer(meta
						.getColumnType(i + 1)));
				field.put("column_size", new Integer(meta
						.getColumnDisplaySize(i + 1)));
				field.put("column_key", primaryKeySet.contains(columnName));
				fieldList.add(field);
				meta.getScale(i + 1);
			}
			return fieldList;
		} catch (Exception e) {
			FRLogger.getLogger().error(e.getMessage(), e);
			return null;
		} finally {
			DBUtils.closeResultSet(keyResult);
			DBUtils.closeResultSet(fieldsResult);
			DBUtils.closeStatement(statement);
		}
	}
	
	public List getTableFieldsInfor(Connection conn, String tableName, String schema, String dbLink)
    {
		List fieldList = null;
		// Without a link the inherited metadata path builds the field maps; with a link the
		// query-based version above is used.
		if(StringUtils.isBlank(dbLink)){
			fieldList = super.getTableFieldsInfor(conn, tableName, schema, dbLink);
		} else {
			fieldList = getDBLinkTableFieldsInfo(conn, tableName, schema, dbLink);
		}
        PreparedStatement statement = null;
		ResultSet fieldsResult = null;
        try {
		statement = conn.prepareStatement("select column_name, comments as column_comment from all_col_comments"
						+ getDBLinkValue(dbLink) + " where OWNER = ?"
						+ " and table_name = ?");
		statement.setString(1, schema);
		statement.setString(2, tableName);
		fieldsResult = statement.executeQuery();
		
		// Maps each column name to its comment for the merge below.
		Map field = new HashMap();
		
		while (fieldsResult.next()) {
			field.put(fieldsResult.getString("COLUMN_NAME"), fieldsResult.getString("COLUMN_COMMENT"));
		}
		
		// Adds column_comment only to maps whose column_name has a row in all_col_comments. If the
		// comment query fails, the field list is still returned without comments, and it may be
		// null.
		if (fieldList != null) {
			for(Iterator iterator = fieldList.iterator(); iterator.hasNext(); ) {
				Map tableField = (Map) iterator.next();
				String fieldName = (String) tableField.get("column_name");
				if(field.containsKey(fieldName)) {
					tableField.put("column_comment", field.get(fieldName));
				}
			}
		}
        } catch (SQLException e) {
            FRLogger.getLogger().error(e.getMessage(),e);
        } finally {
			DBUtils.closeResultSet(fieldsResult);
			DBUtils.closeStatement(statement);
		}
        return fieldList;
    }
	
	@Override
	protected String getProcedureSql(String procedureName) {
		// Returns the procedure's source lines in line order; getValueName names the column that
		// holds each line's text.
		return "SELECT * FROM SYS.user_source WHERE NAME = '"
				+ escapeLiteral(procedureName) + "' AND TYPE = 'PROCEDURE' ORDER BY NAME, LINE";
	}

	protected String getProcedureSql(String packge, String procedureName) {
		// Returns the whole PACKAGE BODY source of the package in line order; procedureName does
		// not enter the query.
		return "SELECT * FROM SYS.user_source WHERE NAME = '" + escapeLiteral(packge)
				+ "' AND TYPE = 'PACKAGE BODY' ORDER BY LINE";
	}
	@Override
	protected String getValueName() {
		// TEXT is the user_source column that holds each line of source.
		return "TEXT";
	}
	
	public ResultSet createLimitResultSet(com.fr.data.impl.Connection database, Connection conn,
			Statement stmt, String[] fieldNames, String schema,
			String tableName, String dbLink, long startRow)
			throws SQLException {
		Table table = new Table(schema, tableName);
		String fields = StringUtils.join(",", fieldNames);
		// ROWNUM is aliased as no so it can be filtered in the outer query. Example: startRow 100
		// starts at the 101st row in the table's retrieval order, since no ORDER BY is given.
		String query = "select " + fields + " from ( SELECT ROWNUM no, "  
				+ fields + " FROM " + table2SQL(table) + getDBLinkValue(dbLink) + " ) where no >" + startRow;
		// Sets the fetch size on the statement the caller supplies, before the query is sent
		// through dealWithSqlCharSet.
		stmt.setFetchSize(2000);
		return stmt.executeQuery(dealWithSqlCharSet(query, database));
	}
	
	/**
	 * 创建Statement.
	 */
	public java.sql.Statement createLimitUseStatement(Connection conn)
			throws SQLException {
		// Forward-only and read-only, which is enough for the sequential reads in
		// createLimitResultSet.
		return conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
	}
	
	/* @see AbstractDialect#createLimitSQL(String, String[], long) */
	public String createLimitSQL(String sql, String[] fieldNames, long startRow) {
		String fields = StringUtils.join(",", fieldNames);
		// Same ROWNUM scheme as createLimitResultSet, applied to any query wrapped as t. Only the
		// listed fields are selected, so the helper column no is not returned.
		return "select " + fields + " from (select ROWNUM no," + fields + " from (" + sql + ") t) where no >" + startRow;
		
		
	}
	public String getSpecificRowSql(String sql, int row) {
		// 用伪列rownum取指定行
		return "select * from (select t.*, rownum rk from(" + sql + ") t) where rk = " + row;
	}

	public String getRowRangeSql(String sql, int start, int end, String[] cols) {
		String str = "select ";
		if (cols == null || cols.length == 0) {
			str += "*";
		} else {
			str += StableUtils.join(cols, ",");
		}
		// Both bounds are exclusive of start, so start 10 and end 20 keep raak 11 to 20. When cols
		// is null or empty the query selects *, which includes raak.
		str += " from (select t.*, rownum raak from(" + sql
				+ ") t) where raak > " + start + " and raak < " + (end + 1);
		return str;
	}
	
	public String getTopNRowSql(int rowCount, Table table){
		// Returns at most rowCount rows in whatever order the table is read; there is no ORDER BY.
		return "select * from " + table2SQL(table) + " where rownum <= " + rowCount;

	}
 

}
