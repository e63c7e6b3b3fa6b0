/*
 * Keeps one shared pool of database connections for each distinct set of connection settings and
 * hands out connections from those pools. Callers go through create, which asks getDataSource for
 * the pool matching the driver, URL, user, password and pool attributes, building and registering
 * a new pool on first use. When any connection test is switched on and no validation query was
 * given, one is looked up through a dialect, first from the driver class name and then by opening
 * a direct connection. The pool table is a static map shared by every caller and can be read out
 * as JSON for display.
 */
package com.fr.data.pool;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.general.FRLogger;
import com.fr.general.Inter;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import org.apache.commons.dbcp.BasicDataSource;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;

/**
 * This class represents a Connection Memory Pool.
 * 
 */
public class MemoryConnection {

	/**
	 * Pool的集合
	 */

    private static final Map M_POOLTABLE = new Hashtable();

    public static Connection create(String driver, String url, String user, String password, DBCPConnectionPoolAttr dbcpAttr) throws SQLException {

        // The connection is borrowed from the pool, so closing it hands it back to the pool rather
        // than ending the database session.
        return getDataSource(driver, url, user, password, dbcpAttr).getConnection();
    }

    private static DataSource getDataSource(String driver, String url, String user, String password, DBCPConnectionPoolAttr dbcpAttr) {

        // Every argument is an element of the key, so any change in credentials or pool settings
        // creates a new pool. A null dbcpAttr adds null, which keys apart from an explicit default
        // attr.
        List poolKey = Arrays.asList(driver, url, user, password, (dbcpAttr == null)? null : dbcpAttr.toValueListString());
        // The lookup and the insert both run under this lock, so two threads asking for the same
        // settings at once still end up with a single pool.
        synchronized (M_POOLTABLE) {

            DataSource dataSource = (DataSource) M_POOLTABLE.get(poolKey);
            if (dataSource == null) {
                BasicDataSource dbcpDs = new BasicDataSource();
                dbcpDs.setDriverClassName(driver);
                dbcpDs.setUrl(url);
                dbcpDs.setUsername(user);
                dbcpDs.setPassword(password);
                // The default attributes apply only to the new pool's settings; the key built
                // above still holds null.
                if (dbcpAttr == null) {
                    dbcpAttr = new DBCPConnectionPoolAttr();
                }

                dbcpDs.setInitialSize(dbcpAttr.getInitialSize());
                dbcpDs.setMaxActive(dbcpAttr.getMaxActive());
                dbcpDs.setMaxIdle(dbcpAttr.getMaxIdle());
                dbcpDs.setMinIdle(dbcpAttr.getMinIdle());
                dbcpDs.setMaxWait(dbcpAttr.getMaxWait());
               
                dbcpDs.setTestOnBorrow(dbcpAttr.isTestOnBorrow());
                dbcpDs.setTestOnReturn(dbcpAttr.isTestOnReturn());
                dbcpDs.setTestWhileIdle(dbcpAttr.isTestWhileIdle());

                dbcpDs.setMinEvictableIdleTimeMillis(dbcpAttr.getMinEvictableIdleTimeMillis());
    			dbcpDs.setTimeBetweenEvictionRunsMillis(dbcpAttr.getTimeBetweenEvictionRunsMillis());
    			dbcpDs.setNumTestsPerEvictionRun(dbcpAttr.getNumTestsPerEvictionRun());    			
    			
    			//在需要连接有效性校验的情形下设置校验的sql，如果没有提供，则尽量生成一个
    			if(isdbcpNeedValQuery(dbcpAttr)){
    				String validationQuery = dbcpAttr.getValidationQuery();
    				// A blank configured query falls back to one derived from the driver or from a
    				// live connection.
    				if(StringUtils.isBlank(validationQuery)){
    					validationQuery = getDefaultValidationQuery(driver, url, user, password);
    				}
    				// When no query can be found, none is set and DBCP runs its tests without one.
    				if(StringUtils.isNotBlank(validationQuery)){
    					dbcpDs.setValidationQuery(validationQuery);
    				}
    			}
                dataSource = dbcpDs;
                M_POOLTABLE.put(poolKey, dataSource);
            }

            return dataSource;
        }
    }


    /**
     * True as soon as any one of the borrow, return or idle tests is enabled.
     */
    private static boolean isdbcpNeedValQuery(DBCPConnectionPoolAttr dbcpAttr) {
    	return dbcpAttr.isTestOnBorrow() || dbcpAttr.isTestOnReturn() || dbcpAttr.isTestWhileIdle();
	}

	private static String getDefaultValidationQuery(String driver, String url, String user, String password) {
		String validateQuery = "";
		//1.看有没有自定义的dialect
		Dialect dialect = DialectFactory.try2GenerateDialectByDriver(driver);
		if(dialect != null){
			try {
				validateQuery = dialect.defaultValidationQuery(null);
			} catch (Exception e) {
				validateQuery = "";
			}
		}		
		// Reached when the first attempt had no dialect or gave an empty query.
		if(StringUtils.isEmpty(validateQuery)){
			//2.看有没有现成的dialect
			Connection conn = null;
			try {
				Class.forName(driver);
				// A throwaway connection made directly through DriverManager, not taken from a
				// pool, used only to detect the dialect; the finally block closes it.
				conn = DriverManager.getConnection(url,user,password);
				dialect = DialectFactory.generateDialect(conn);
				validateQuery = dialect.defaultValidationQuery(conn);
			} catch (SQLException e) {
				validateQuery = "";
			} catch (ClassNotFoundException cnfe) {
	            FRLogger.getLogger().error(cnfe.getMessage(), cnfe);
	        } finally {
	            try {
	                if (conn != null) {
	                    conn.close();
	                }
	            } catch (SQLException e) {
	                FRLogger.getLogger().error(e.getMessage(), e);
	            }
	        }
		}

		return validateQuery;
	}

	/**
	 * Not instantiable; all access is through the static methods.
	 */
	private MemoryConnection() {

    }

    public static JSONArray getJSONConnectionInfo() throws JSONException {
        JSONArray ja = new JSONArray();
        int mapLength = M_POOLTABLE.size();
        String[] connectionInfo = new String[mapLength];
        Set key = M_POOLTABLE.keySet();
        // A copy taken under the table's lock (toArray), so a pool added meanwhile can't break it.
        Iterator it = new ArrayList(key).iterator();
        for (int i = 0; it.hasNext(); i++) {
            Object s = it.next();
            // The cast holds because getDataSource stores only BasicDataSource values.
            BasicDataSource bds = (BasicDataSource) M_POOLTABLE.get(s);
            JSONObject jo = new JSONObject();
            // The keys are localized labels, so the JSON field names depend on the current locale.
            jo.put(Inter.getLocText("Data_Connection_Driver_Name"), bds.getDriverClassName());
            jo.put(Inter.getLocText("DBCP_MAX_ACTIVE"), bds.getMaxActive());
            jo.put(Inter.getLocText("DBCP_MAX_IDLE"), bds.getMaxIdle());
            jo.put(Inter.getLocText("Active_Connection_Size"), bds.getNumActive());
            jo.put(Inter.getLocText("Idle_Connection_Size"), bds.getNumIdle());
            ja.put(jo);

        }
        return ja;
    }

    public static String[] getConnectionInfo() {
        // Always an empty array, whatever pools exist.
        return new String[0];
    }

    public static Map getConnectionMap() {
        // Returns the shared table itself, so anything a caller adds or removes changes which
        // pools later calls find.
        return M_POOLTABLE;
    }
}
