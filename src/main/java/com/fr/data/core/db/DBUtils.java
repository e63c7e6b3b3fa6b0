/*
 * Static JDBC helpers that bind values to prepared statements through a dialect's type handlers,
 * map java.sql.Types codes to coarse FR categories, close resources and roll back while logging
 * errors instead of throwing them. Column metadata for a query flows from
 * checkInColumnInformation, which runs procedure text through remoteProcedureCall or wraps plain
 * SQL in a zero-row select, then copies ResultSetMetaData into ColumnInformation arrays that
 * checkInColumnNames and checkInColumnTypeMap flatten. Oracle procedure calls get out-parameters
 * registered, either a cursor for each "?" or types parsed from "$[type]$" markers by
 * dealWithOracleProcedureStatement. Other helpers search or rebuild the named connections held by
 * the DatasourceManager singleton and build an embedded HSQLDB connection under the environment
 * path.
 */
package com.fr.data.core.db;

import com.fr.data.core.DataCoreUtils;
import com.fr.data.core.db.dialect.AccessDialect;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dialect.OracleDialect;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.handler.SQLTypeHandler;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.data.impl.JNDIDatabaseConnection;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.data.pool.DBCPConnectionPoolAttr;
import com.fr.file.DatasourceManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.general.EnvProvider;
import com.fr.general.FRLogLevel;
import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;
import com.fr.general.GeneralUtils;
import com.fr.general.Inter;
import com.fr.json.JSONObject;
import com.fr.stable.Primitive;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleTypes;

/**
 * This class represents all tools of database including Connection, Statement, ResultSet and so on
 * Any useful methods about database should be encapsulated in this class.
 * 
 * DBUtils is all-static util class.
 * 
 */
public class DBUtils {
    /**
     * Upper bound for the log size in getEmbeddedDB; larger values are lowered to it, and values
     * at or below zero become 1.
     */
    private static final int DEFAULT_CACHE_LOG_SIZE = 200;
    /**
     * Private constructor, since every member is static.
     */
    private DBUtils() {
    }

    /**
     * Apply the type for column. 
     * @param conn Connection
     * @param table Table
     * @param columnName Column Name
     * @param pstatement PreparedStatement
     * @param columnIndex Colum Index, eg, 1,2,3
     * @param columnType Colum Type( in java.sql.Types allowed)
     * @param columnValue sql column value.
     * @exception SQLException if database error occurs
     */
    public static void applyColumnTypeValue(Dialect dialect, Connection conn, Table table , String columnName,
            PreparedStatement pstatement, int columnIndex, int columnType, Object columnValue) throws SQLException {
        // The trace is built only when debug level is on, so the string work is skipped otherwise,
        // even though it is written at info level.
        if (FRLogger.getLogger().isLoggable(FRLogLevel.DEBUG)) {
            FRLogger.getLogger().info("columnIndex:" + columnIndex + "[" + columnType + "]" + "<--->" + "columnValue:" + GeneralUtils.objectToString(columnValue) + "[" + (columnValue == null ? "NULL" : columnValue.getClass().getName()) + "]");
        }
        // Both Java null and the Primitive.NULL marker count as SQL NULL; the Access special case
        // runs first because it replaces setNull entirely.
        if (DBUtils.isNULL(columnValue)) {
            if (isProcessSpecialNull(pstatement, columnType, columnIndex)) return;
            pstatement.setNull(columnIndex, columnType);
            return;
        }
        
        //Year类型的数据转换为年份
        if (dialect.isYearData(conn, columnType, table, columnName)) {
            columnValue = DateUtils.date2Year(columnValue);
        }
        
        // The handler is picked by the JDBC type code from the dialect's factory and performs the
        // actual set call, so type-specific conversions live in the handlers.
        SQLTypeHandler sqlTypeHandler = dialect.buildSQLTypeHandlerFactory().getTypeHandler(new Integer(columnType));
        sqlTypeHandler.setValue(pstatement, columnIndex, columnValue, columnType);
    }
    
    /**
     * Returns true, after binding an empty string, only for LONGVARBINARY on a connection whose
     * generated dialect is AccessDialect; the caller then skips setNull. Every other case returns
     * false and binds nothing.
     */
    private static boolean isProcessSpecialNull(PreparedStatement pstatement, int columnType, int columnIndex) throws SQLException {
    	if (columnType != Types.LONGVARBINARY) return false;
    	if (!(DialectFactory.generateDialect(pstatement.getConnection()) instanceof AccessDialect)) return false;
    	pstatement.setString(columnIndex, StringUtils.EMPTY);
    	return true;
    }
    
    /**
     * Judge column value whether is NULL. 
     * @param columnValue sql column value.
     */
    public static boolean isNULL(Object columnValue) {
        // ComparatorUtils.equals is used so that the Primitive.NULL marker matches as well as a
        // plain null.
        return columnValue == null || ComparatorUtils.equals(Primitive.NULL, columnValue);
    }

    /**
     * get the FR type from java.sql.Types value
     * @param type in java.sql.Types
     */
    public static int getColumnFRType(int type) {
        // Categories are tried in a fixed order: string, number, null, stream, boolean. The first
        // array holding the code wins, and a code found in none falls through to FR_NULL.
        for (int i = 0; i < DBConstants.STRING_ARRAY.length; i++) {
            if (DBConstants.STRING_ARRAY[i] == type) {
                return DBConstants.FR_STRING;
            }
        }
        for (int i = 0; i < DBConstants.NUMBER_ARRAY.length; i++) {
            if (DBConstants.NUMBER_ARRAY[i] == type) {
                return DBConstants.FR_NUMBER;
            }
        }
        for (int i = 0; i < DBConstants.NULL_ARRAY.length; i++) {
            if (DBConstants.NULL_ARRAY[i] == type) {
                return DBConstants.FR_NULL;
            }
        }
        for (int i = 0; i < DBConstants.STREAM_ARRAY.length; i++) {
            if (DBConstants.STREAM_ARRAY[i] == type) {
                return DBConstants.FR_STREAM;
            }
        }
        for (int i = 0; i < DBConstants.BOOLEAN_ARRAY.length; i++) {
            if (DBConstants.BOOLEAN_ARRAY[i] == type) {
                return DBConstants.FR_BOOLEAN;
            }
        }
        return DBConstants.FR_NULL;
    }
    
    /**
     * Close the database connection if it is not null.
     * @param conn the databaseConnection
     */
    public static void closeConnection(Connection conn){
        // A null connection is ignored and a close failure is only logged, so this can sit in a
        // finally block without masking an earlier exception.
        try {
            if (conn != null){
                conn.close();
                conn = null;
            }
        } catch (SQLException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
    }
    
    /**
     * Close the statement if it is not null.
     * @param stmt the statement
     */
    public static void closeStatement(Statement stmt){
        // Same contract as closeConnection: null is ignored and SQLException is logged, not
        // thrown.
        try {
            if(stmt != null){
                stmt.close();
                stmt = null;
            }
        } catch (SQLException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
    }
    
    /**
     * Close the ResultSet if it is not null.
     * @param rs the ResultSet
     */
    public static void closeResultSet(ResultSet rs){
        // Same contract as closeConnection: null is ignored and SQLException is logged, not
        // thrown.
        try {
            if(rs != null){
                rs.close();
                rs = null;
            }
        }catch(SQLException e){
            FRLogger.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * Rollback .
     * 
     * @param conn database connection
     */
    public static void rollback(Connection conn) {
        // A null connection makes this a no-op.
        if (conn == null) {
            return;
        }
        try {
            // Rolls back only when auto-commit is off; under auto-commit every statement has
            // already been committed, so only a log line is written. A failure in getAutoCommit or
            // rollback is logged with a localized message.
            if (!conn.getAutoCommit()) {
                conn.rollback();
                FRLogger.getLogger().info("Rollback Successfully");
            } else {
                FRLogger.getLogger().info("Failed to rollback because of the connection is autoCommit");
            }
        } catch (SQLException e1) {
            FRLogger.getLogger().error(Inter.getLocText("Data_Rollback_Failed"), e1);
        }
    }
    
    /**
     * procedure dealWith.
     * @param connection 连接
     * @param query 过程
     */
    public static Object[] remoteProcedureCall(Connection connection, String query) throws SQLException {
        // Returns a two-element array: [0] is the statement and [1] the result set, and the caller
        // owns and must close both, as checkInColumnInformation does.
        Object[] returnValue = new Object[2];
        //return statement and resultset.
        Statement currentStatement = null;
        ResultSet currentResultSet = null;
        // The dialect generated from the connection decides between the Oracle out-parameter path
        // and a plain forward-only call.
        Dialect dialect = DialectFactory.generateDialect(connection);
        
        // 如果是Oracle的过程，需要特殊处理输出参数
        if (dialect instanceof OracleDialect) {
            CallableStatement callableStatement = null;
            // resultParaIndex[0]用来判断Oracle的过程返回参数的位置。
            int[] resultParaIndex = new int[]{1};

            // 兼容老数据查询过程，使用"?"作为过程的占位符
            if (query.indexOf("?") != -1) {
                // The placeholder count comes from split: "{call p(?,?)}" splits into 3 pieces,
                // giving 2.
                int countOfAsk = query.split("\\?").length - 1;
                currentStatement = connection.prepareCall(query);
                callableStatement = (CallableStatement) currentStatement;
                            
                // 必须从1开始注册OutParameter，目前只支持Oracle的Cursor
                for (int i = 1; i <= countOfAsk; i++) {
                    // Every placeholder becomes a cursor out-parameter at positions 1 through the
                    // count, so this form carries no input values, and the result is read from
                    // position 1.
                    callableStatement.registerOutParameter(i, OracleTypes.CURSOR);
                }
            } else if (query.indexOf("$[") != -1) {
                // 解析 $[type]$ 形式的输出参数
                callableStatement = dealWithOracleProcedureStatement(connection, query, resultParaIndex, currentStatement, callableStatement);
                currentStatement = callableStatement;
            }

            // Out-parameters can be read only after the call has executed.
            callableStatement.execute();

            // With the Oracle driver's statement the cursor at the result position is read
            // directly as a result set.
            if (callableStatement instanceof OracleCallableStatement) {
                currentResultSet = ((OracleCallableStatement) callableStatement).getCursor(resultParaIndex[0]);
            } else {
                // 取出返回参数，若不是结果集则作为SQL执行
                Object obj =callableStatement.getObject(resultParaIndex[0]); 
                if (obj instanceof ResultSet) {
                    currentResultSet = (ResultSet) obj;
                } else {
                    String sqlString = obj.toString();
                    currentStatement = connection.createStatement();
                    currentResultSet = currentStatement.executeQuery(sqlString);                    
                }
            }
        } else {
            // For other databases the call is forward-only and read-only, and its first result set
            // is the answer.
            currentStatement = connection.prepareCall(query, ResultSet.TYPE_FORWARD_ONLY,
                    ResultSet.CONCUR_READ_ONLY);
            CallableStatement callableStatement = (CallableStatement) currentStatement;
            currentResultSet = callableStatement.executeQuery();
        }
        returnValue[0] = currentStatement;
        returnValue[1] = currentResultSet;
        return returnValue;
    }

    //deal with oracle procedure preparing call sentence, returns the prepared call.
    private static CallableStatement dealWithOracleProcedureStatement(Connection connection, String query, int[] resultParaIndex,
            Statement currentStatement, CallableStatement callableStatement) throws SQLException {
        // Walks the query, copying text between markers and replacing each "$[type]$" with "?";
        // the map records each marker's Oracle type under its 1-based position.
        Map outParameterMap = new HashMap();
        int outParameterCount = 1;
        int startIndex = 0;
        boolean findResultOut = false;
        StringBuffer newQueryBuf = new StringBuffer();
        while (true) {
            int tempIndex = startIndex;
            startIndex = query.indexOf("$[", tempIndex);
            if (startIndex < 0) {
                newQueryBuf.append(query.substring(tempIndex));
                break;
            }
            newQueryBuf.append(query.substring(tempIndex, startIndex));

            // The search for the closing marker starts after "$[", so endIndex <= startIndex only
            // when no "]$" follows.
            int endIndex = query.indexOf("]$", startIndex + 2);
            if (endIndex <= startIndex) {
                // A "$[" without its "]$" is kept as text, with the rest of the query.
                newQueryBuf.append(query.substring(startIndex));
                break;
            }
            // An empty marker "$[]$" is dropped with no "?" and no position used: "{call p($[]$)}"
            // becomes "{call p()}".
            String outParamType = query.substring(startIndex + 2, endIndex);
            if (outParamType == null || outParamType.length() <= 0) {
                startIndex = endIndex + 2;
                continue;
            }

            // A leading "@" marks the result parameter explicitly and is stripped before the type
            // lookup; it overrides any earlier choice, so with "$[T1]$, $[@T2]$" the result index
            // ends at 2.
            if (outParamType.startsWith("@")) {
                resultParaIndex[0] = outParameterCount;
                outParamType = outParamType.substring(1);
                findResultOut = true;
            }
            int oracleOutParaType = DataCoreUtils.calculateOracleType(outParamType);
            //如果为oracle的返回值，并且用户没有指定为返回值,记住它.
            if (oracleOutParaType == OracleTypes.CURSOR && !findResultOut) {
                resultParaIndex[0] = outParameterCount;
                findResultOut = true;
            }
            // Keys match the order of the "?" placeholders in the rewritten query, so the first
            // kept marker is position 1.
            outParameterMap.put(new Integer(outParameterCount), new Integer(oracleOutParaType));
            startIndex = endIndex + 2;
            newQueryBuf.append('?');
            outParameterCount++;
        }
        // Prepared once after the whole rewrite; HashMap iteration order does not matter because
        // each registration names its own position.
        currentStatement = connection.prepareCall(newQueryBuf.toString());
        callableStatement = (CallableStatement) currentStatement;
        Iterator iterator = outParameterMap.keySet().iterator();
        while (iterator.hasNext()) {
            Integer key = (Integer) iterator.next();
            callableStatement.registerOutParameter(key.intValue(), ((Integer) outParameterMap.get(key)).intValue());
        }
        return callableStatement;
    }
    
    /**
     * Column labels come from checkInColumnInformation; an SQLException is logged and an empty
     * array returned instead of being thrown.
     */
    public static String[] checkInColumnNames(Connection connection, String query) {
        try {
            ColumnInformation[] columnInformations = checkInColumnInformation(connection, query);
            String[] colNames = new String[columnInformations.length];
            for (int i = 0; i < columnInformations.length; i++) {
                colNames[i] = columnInformations[i].getColumnName();
            }
            return colNames;
        } catch (SQLException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return new String[0];
        }
    }

    /**
     * Builds a JSON object mapping each column label to its java.sql.Types code; any exception is
     * logged and yields an empty object.
     */
    public static JSONObject checkInColumnTypeMap(Connection connection, String query) {
        try {
            ColumnInformation[] columnInformations = checkInColumnInformation(connection, query);
            JSONObject colNameTypeJO = new JSONObject();
            for (int i = 0; i < columnInformations.length; i++) {
                colNameTypeJO.put(columnInformations[i].getColumnName(), columnInformations[i].getColumnType());
            }
            return colNameTypeJO;
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return new JSONObject();
        }
    }

    /*
     * 根据名称查找已定义的数据连接，找不到时返回null
     */
    public static NameDatabaseConnection checkDBConnection(String name) {
        // Scans every registered name and returns a NameDatabaseConnection that wraps only the
        // name, and only when the name matches exactly and its registered connection is non-null.
        // A construction failure is logged and the scan goes on; null means no match.
        DatasourceManager datasourceManager = DatasourceManager.getInstance();
        Iterator datasourceNameIterator = datasourceManager.getConnectionNameIterator();
        while (datasourceNameIterator.hasNext()) {
            String datasourceName = (String) datasourceNameIterator.next();
            com.fr.data.impl.Connection datasource = datasourceManager.getConnection(datasourceName);
            if (datasource != null && ComparatorUtils.equals(name, datasourceName)) {
                try {
                    return new NameDatabaseConnection(datasourceName);
                } catch (Exception e) {
                    FRLogger.getLogger().error(e.getMessage(), e);
                }
            }
        }
        return null;
    }

    /**
     * A null connection is rejected before any statement is opened.
     */
    public static ColumnInformation[] checkInColumnInformation(Connection connection, String query) throws SQLException {
        if (connection == null) {
            throw new SQLException("Cannot connect to database!");
        }
        Statement currentStatement = null;
        ResultSet currentResultSet = null;
        
        try {
            // Procedure text ("{call" or "{?=call") goes through remoteProcedureCall; any other
            // query is executed directly.
            if (isProcedure(query)) {
                Object[] statementAndResultSet = remoteProcedureCall(connection, query);
                currentStatement = (Statement) statementAndResultSet[0];
                currentResultSet = (ResultSet) statementAndResultSet[1];
            } else {
                currentStatement = connection.createStatement();
                try {
                    // Wrapping the query in a derived table with the always-false condition 4 = 5
                    // returns no rows but full column metadata. If the database rejects the
                    // wrapped form, the statement is replaced and the unwrapped query runs in
                    // full.
                    currentResultSet = currentStatement.executeQuery("select * from (" + query + ") t" + " where 4 = 5");
                } catch (Exception exp) {
                    currentStatement.close();
                    currentStatement = connection.createStatement();
                    currentResultSet = currentStatement.executeQuery(query);
                }
            }
        } catch (SQLException sqlE) {
            // On SQLException whatever was opened is closed before the exception is rethrown.
            if (currentResultSet != null) {
                currentResultSet.close();
            }
            if (currentStatement != null) {
                currentStatement.close();
            }
            throw sqlE;
        }
        // Metadata is copied into ColumnInformation objects before the result set and statement
        // are closed.
        ColumnInformation[] columns = checkInColumnInformationByMetaData(currentResultSet.getMetaData());
        currentResultSet.close();
        currentStatement.close();
        return columns;
    }
    
    /**
     * Empty charset names make changeCharset return each label unchanged.
     */
    public static ColumnInformation[] checkInColumnInformationByMetaData(ResultSetMetaData resultSetMetaData) throws SQLException {
        return checkInColumnInformationByMetaData(resultSetMetaData, StringUtils.EMPTY, StringUtils.EMPTY);
    }
    
    public static ColumnInformation[] checkInColumnInformationByMetaData(ResultSetMetaData resultSetMetaData, String oriCharsetName, String newCharsetName) throws SQLException {
        int columnCount = resultSetMetaData.getColumnCount();
        ColumnInformation[] columns = new ColumnInformation[columnCount];
        for (int i = 0; i < columnCount; i++) {
            // JDBC columns are 1-based, and the label is used, so a column alias wins over the
            // underlying name.
            String columnName = resultSetMetaData.getColumnLabel(i + 1);
            columnName = changeCharset(columnName, oriCharsetName,newCharsetName);
            columns[i] = new ColumnInformation(columnName,
                                               resultSetMetaData.getColumnType(i + 1),
                                               resultSetMetaData.getColumnTypeName(i + 1),
                                               resultSetMetaData.getPrecision(i + 1),
                                               resultSetMetaData.getScale(i + 1));
        }
        return columns;
    }
    
    /**
     * Only when both names are non-empty, the string is encoded with oriCharsetName and decoded
     * with newCharsetName; an unsupported name is logged and the input is returned unchanged.
     */
    public static String changeCharset(String returnObj, String oriCharsetName, String newCharsetName) {
        if (StringUtils.isNotEmpty(oriCharsetName) && StringUtils.isNotEmpty(newCharsetName)) {
            try {
            	if (newCharsetName != null && newCharsetName.length() > 0) {
                    return new String(returnObj.getBytes(oriCharsetName), newCharsetName);
                } else {					
                    return new String(returnObj.getBytes(oriCharsetName));
                }
            } catch (UnsupportedEncodingException e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
        return returnObj;
    }
    
    /**
     * 判断sql是否是过程调用
     * @param query sql语句
     * @return 是，返回true
     */
    public static boolean isProcedure(String query) {
    	if (query == null){
    		return false;
    	}
        // Spaces are removed and the text is upper-cased, so "{ call p }" and "{? = CALL f}" both
        // match; tabs and line breaks are not removed.
        String temp = query.replaceAll(" ", StringUtils.EMPTY).toUpperCase();
        
        return temp.startsWith("{CALL") || temp.startsWith("{?=CALL");
    }

    /**
     * 是否已经存在这张表
     * @param databaseConnect   数据库连接
     * @param tableName         表名
     * @return          如果存在则返回true
     */
    public static boolean isExsitedTable(com.fr.data.impl.Connection databaseConnect, String tableName){
        try{
            // Lists "TABLE" objects through the environment provider and compares names
            // case-insensitively; any exception is logged at info level and reported as false.
            TableProcedure sqlTables[] = GeneralContext.getEnvProvider().getTableProcedure(databaseConnect, "TABLE", null);
            int stCount = sqlTables.length;
            for(int j = 0; j < stCount; j++){
                TableProcedure sqlTable = sqlTables[j];
                if(tableName.equalsIgnoreCase(sqlTable.getName()))
                    return true;
            }
            return false;
        }catch(Exception exp){
            FRLogger.getLogger().info(exp.getMessage());
            return false;
        }
    }
    
    /**
     * 刷新数据库
     */
    public static void refreshDatabase(){
        // Each JDBC or JNDI entry is replaced under the same name by a new object; only the
        // settings copied below carry over, and other connection types are left as they are.
        DatasourceManager datasourceManager = DatasourceManager.getInstance();
        Iterator datasourceNameIterator = datasourceManager.getConnectionNameIterator();
        while (datasourceNameIterator.hasNext()) {
            String datasourceName = (String) datasourceNameIterator.next();
            com.fr.data.impl.Connection datasource = datasourceManager.getConnection(datasourceName);
            if (datasource instanceof JDBCDatabaseConnection) {
                JDBCDatabaseConnection jdbcDatabase = new JDBCDatabaseConnection();
                String driver = ((JDBCDatabaseConnection) datasource).getDriver();
                String url = ((JDBCDatabaseConnection) datasource).getURL();
                String user = ((JDBCDatabaseConnection) datasource).getUser();
                String password = ((JDBCDatabaseConnection) datasource).getPassword();
                jdbcDatabase.setDriver(driver);
                jdbcDatabase.setURL(url);
                jdbcDatabase.setUser(user);
                jdbcDatabase.setPassword(password);
                datasourceManager.putConnection(datasourceName, jdbcDatabase);
            } else if (datasource instanceof JNDIDatabaseConnection) {
                JNDIDatabaseConnection jndiDatabase = new JNDIDatabaseConnection();
                Hashtable contextHashtable = ((JNDIDatabaseConnection) datasource).getContextHashtable();
                String jndiName = ((JNDIDatabaseConnection) datasource).getJNDIName();
                String newCharsetName = ((JNDIDatabaseConnection) datasource).getNewCharsetName();
                String originalCharsetName = ((JNDIDatabaseConnection) datasource).getOriginalCharsetName();
                jndiDatabase.setContextHashtable(contextHashtable);
                jndiDatabase.setJNDIName(jndiName);
                jndiDatabase.setNewCharsetName(newCharsetName);
                jndiDatabase.setOriginalCharsetName(originalCharsetName);
                datasourceManager.putConnection(datasourceName, jndiDatabase);
            }
        }
    }
    
    /**
     * Supplies fixed HSQLDB URL properties and pool sizes, then delegates to the four-argument
     * overload.
     */
    public static JDBCDatabaseConnection getEmbeddedDB(String dbName, int cacheLogSize) {
    	Map propertyMap = new HashMap();
    	propertyMap.put("hsqldb.cache_size_scale", new Integer(8));
    	propertyMap.put("hsqldb.cache_scale", new Integer(8));
    	propertyMap.put("hsqldb.cache_file_scale", new Integer(8));
    	propertyMap.put("hsqldb.default_table_type", "cached");
    	propertyMap.put("hsqldb.applog", new Integer(0));
    	
    	DBCPConnectionPoolAttr attr = new DBCPConnectionPoolAttr();
        //initialSize
        attr.setInitialSize(10);
        //maxActive
        attr.setMaxActive(100);
        //maxIdle
        attr.setMaxIdle(30);
        //minIdle
        attr.setMinIdle(10);
        //maxWait
        attr.setMaxWait(5000);

		return getEmbeddedDB(dbName, propertyMap, cacheLogSize, attr);
    }
    
    public static JDBCDatabaseConnection getEmbeddedDB(String dbName, Map propertyMap, int cacheLogSize, DBCPConnectionPoolAttr attr) {
    	String dbFilePath = dealWithDBPath(dbName);
    	// The URL is "emb:jdbc:hsqldb:file:" plus the joined path of directory, dbName and "db",
    	// followed by ";key=value;" for each property, in the map's iteration order.
    	String url = "emb:jdbc:hsqldb:file:" + StableUtils.pathJoin(dbFilePath, dbName, "db");
    	if (propertyMap != null) {
            StringBuffer sb = new StringBuffer(";");
            Set set = propertyMap.entrySet();
            Iterator it = set.iterator();
            while(it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                sb.append(entry.getKey()).append("=").append(entry.getValue()).append(";");
            }
            url = url + sb.toString();
        }
       
        // HSQLDB driver, user "sa" and an empty password.
        JDBCDatabaseConnection databaseConnection = new JDBCDatabaseConnection("org.hsqldb.jdbcDriver",
                url, "sa", StringUtils.EMPTY);
        databaseConnection.setDbcpAttr(attr);
        Connection con = null;
        try{
        	// The log size is clamped to 1..200: 0 or -5 becomes 1, 500 becomes 200, and 50 stays
        	// 50.
        	if (cacheLogSize <= 0){
        		cacheLogSize = 1; 
        	} else if (cacheLogSize > DEFAULT_CACHE_LOG_SIZE) {
        		cacheLogSize = DEFAULT_CACHE_LOG_SIZE;
        	}
        	// A connection is opened only to run SET LOGSIZE and is always closed in finally; a
        	// failure surfaces as a RuntimeException, so the caller gets no connection object.
        	con = databaseConnection.createConnection();
    		con.createStatement().execute("SET LOGSIZE " + cacheLogSize);
    	} catch (Exception e){
    		throw new RuntimeException("CREATE EMB-DB: SET LOGSIZE FAILED!", e);
    	} finally{
    		DBUtils.closeConnection(con);
    	}
        return databaseConnection;
    }

	/**
	 * Returns the environment path, or an empty string when there is no environment provider. In
	 * pack-deploy mode it first copies the bundled "db.data" bean named dbName into the
	 * environment path if that file is missing; copy errors are only logged, so the path is still
	 * returned.
	 */
	private static String dealWithDBPath(String dbName) {
		EnvProvider env = GeneralContext.getEnvProvider();
		if (env == null) {
			return StringUtils.EMPTY;
		}
		if (env.isPackDeploy()) {
        	try{
        		File dbFile = new File(StableUtils.pathJoin(env.getPath(), dbName));
        		if (!dbFile.exists()) {
        			InputStream is = env.readBean("db.data", dbName);
                    GeneralUtils.copy(is, "db.data", dbFile);
        		}
        	} catch (Exception e) {
        		FRLogger.getLogger().error(e.getMessage());
        	}
        }
		
		return env.getPath();
	}

}
