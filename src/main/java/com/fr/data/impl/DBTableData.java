/*
 * Holds a database connection and a parameterized SQL query, and turns them into a data model at
 * run time. createDataModel first resolves the parameters through the calculator. An optional
 * plugin processor may then adjust the parameters, and later the SQL. The final SQL goes to the
 * registered sheet executer, or to the default live-data factory when none is registered. The
 * parameter array is stored on the instance after the first analysis of the query, and the
 * connection, query, row limit and paging SQL are carried through XML, cloning and equality.
 */
package com.fr.data.impl;

import com.fr.base.DataModelCreator;
import com.fr.base.Parameter;
import com.fr.base.ParameterHelper;
import com.fr.base.SynchronizedLiveDataModelUtils;
import com.fr.data.AbstractParameterTableData;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.general.sql.SqlUtils;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.allocation.AuthorityAllocation;
import com.fr.privilege.base.PrivilegeFilter;
import com.fr.privilege.filter.AuthorityControlFilter;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.privilege.providers.dao.DaoAuthenticationProvider;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.TableDataProcessor;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.HashSet;

/**
 * JDBC database table data abstraction. Use it with a database connection, by
 * which a sql query string generates a table data model.
 */
public class DBTableData extends AbstractParameterTableData implements XMLable {
    /**
     * JDBC-ODBC bridge driver class name. The no-argument constructor uses it as the default
     * driver, and createDataModel checks for it so that with this driver a zero-row request keeps
     * the full SQL.
     */
    private static final String ACCESS_DRIVER = "sun.jdbc.odbc.JdbcOdbcDriver";

    private Connection database;
    private String query;
    private boolean share = false;
    /**
     * Any negative value means no limit: createCacheableDBResultSet keeps every row in memory.
     * readXML falls back to -1 when the attribute is absent.
     */
    private int maxMemRowCount = -1;
    /**
     * Optional paging SQL; while it is null, writeXML emits no PageQuery element.
     */
    private String pageQuerySql = null;

    /**
     * 构造函数.
     */
    public DBTableData() {
        // Delegates with the bridge driver and empty url, user, password and query, so a
        // connection object is present from the start.
        this(ACCESS_DRIVER, "", "", "", "");
    }

    /**
     * constructor.
     */
    public DBTableData(String driver, String url, String user, String password,
            String query) {
        // Wraps the credentials in a JDBCDatabaseConnection before delegating.
        this(new JDBCDatabaseConnection(driver, url, user, password), query);
    }

    /**
     * 带参数的构造函数.
     */
    public DBTableData(Connection database, String query) {
        setDatabase(database);
        setQuery(query);
    }

    public Connection getDatabase() {
        return database;
    }

    public void setDatabase(Connection database) {
        this.database = database;
    }

    /**
     * 返回查询语句.
     */
    public String getQuery() {
        return query;
    }

    public String getPageQuerySql() {
        return pageQuerySql;
    }

    public void setPageQuerySql(String pageQuerySql) {
        this.pageQuerySql = pageQuerySql;
    }

    /**
     * 获取最大内存行数.
     */
    public int getMaxMemRowCount() {
        return this.maxMemRowCount;
    }

    /**
     * 设置最大内存行数.
     */
    public void setMaxMemRowCount(int maxMemRowCount) {
        this.maxMemRowCount = maxMemRowCount;
    }

    /**
     * 是否进行共享.
     */
    public boolean isShare() {
        return this.share;
    }

    /**
     * 设置是否进行共享.
     */
    public void setShare(boolean share) {
        this.share = share;
    }

    /**
     * 是否进行共享.
     */
    public boolean isShareTableData() {
        // Reads the same share field as isShare.
        return this.share;
    }

    /**
     * 设置查询语句.
     */
    public void setQuery(String query) {
        this.query = query;
    }

    /**
     * 从计算器中返回createDataModel.
     */
    public DataModel createDataModel(Calculator calculator) {
        // Passes one rather than zero, so the full SQL runs and not the no-record conversion.
        return createDataModel(calculator, 1);
    }

    /**
     * 返回数据模型.
     */
    @Override
    public DataModel createDataModel(Calculator calculator, int rowCount) {
        // Parameters are resolved first because both the plugin hook and the query substitution
        // need their evaluated values.
        Parameter[] ps = processParameters(calculator);
        TableDataProcessor tableDataProcessor = getTableDataProcessor();
        // Runs before getNewQuery, so any plugin changes to the parameters reach the substituted
        // SQL.
        processExtraParas(ps, calculator, tableDataProcessor);
        String oldSql = getNewQuery(ps);
        String sql = oldSql;
        // 行数为0时转换为不取记录的语句, ODBC驱动除外.
        if (rowCount == 0 && !ComparatorUtils.equals(getDatabase().getDriver(), ACCESS_DRIVER)) {
            // Only rowCount 0 changes the SQL; any other count, negatives included, leaves it as
            // substituted.
            sql = SqlUtils.tryConvertToNoRecord(oldSql);
        }

        //交给插件处理SQL.
        sql = processExtraSQL(ps, sql, calculator, tableDataProcessor);
        // A registered sheet executer takes precedence; without one, the default DB data model is
        // built from this table data and the final SQL.
        DataModelCreator sheetExecuter = SynchronizedLiveDataModelUtils.getSheetExecuter();
        DataModel resultSet;
        if (sheetExecuter != null) {
        	resultSet = sheetExecuter.createDBDataModel(this, sql);
        } else {
        	resultSet = SynchronizedLiveDataModelUtils.createDefaultDBDataModel(this, sql);
        }

        return resultSet;
    }

    
    /**
     * The plugin manager is looked up on every call. When no manager is registered the result is
     * null, which turns both process hooks into pass-throughs.
     */
    private TableDataProcessor getTableDataProcessor() {
        ExtraClassManagerProvider classManagerProvider = StableFactory.getMarkedObject("ExtraClassManager", ExtraClassManagerProvider.class);
        if (classManagerProvider == null) {
        	return null;
        }
        return classManagerProvider.getTableDataProcessor();
    }

    private String processExtraSQL(Parameter[] ps, String sql, Calculator ca, TableDataProcessor tableDataProcessor) {
        // With no processor, the SQL is returned unchanged.
        return tableDataProcessor != null ? tableDataProcessor.processTableDataSQL(ps, sql, ca) : sql;
    }

    private void processExtraParas(Parameter[] ps, Calculator ca, TableDataProcessor tableDataProcessor) {
        if (tableDataProcessor == null) return;
        tableDataProcessor.processParametersBeforeAnalyzeSQL(ps, ca);
    }

    /**
     * 检查当前角色的数据源权限.
     * @param calculator 计算器
     * @return 是否有权限
     */
    private boolean checkPrivilege(Calculator calculator) {
        // Access can be denied only when authentication is DAO based, the filter is an
        // AuthorityControlFilter and the connection is a named one; every other setup returns
        // true. Roles are checked in order: the first role with no allocation grants at once, and
        // the first role whose data-source set lacks the connection name denies. Example: role A
        // lists the name and role B does not, so the result is false. An empty role array grants.
        String[] currentRole = PrivilegeManager.getRoleFromCalculator(calculator);
        PrivilegeManager pm = PrivilegeManager.getInstance();
        AuthenticationProvider ap = pm.getAuthenticationProvider();
        PrivilegeFilter pf = pm.getPrivilegeFilter();
        if (ap instanceof DaoAuthenticationProvider && pf instanceof AuthorityControlFilter
                && database instanceof NameDatabaseConnection) {
            String name = ((NameDatabaseConnection) database).getName();
            for (int i = 0; i < currentRole.length; i++) {
                AuthorityAllocation authorityAllocation = ((AuthorityControlFilter) pf).getAuthorityAllocation(currentRole[i]);
                if (authorityAllocation == null) {
                    return true;
                }
                HashSet hs = authorityAllocation.getAllocation().getDSPrivilege();
                if (!hs.contains(name)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * A disk-cached model is created first only so that it can be asked for a cheap row count.
     */
    public static AbstractDBDataModel createCacheableDBResultSet(Connection database, String query, long maxMemRowCount) {
        AbstractDBDataModel resultSet = new DiskCacheDBDataModel(database, query);
        // 最大内存行数小于0时全部放在内存中.
        if (maxMemRowCount < 0) {
            resultSet = new MemCachedDBDataModel(database, query);
        } else {
            // 行数小于最大内存行数时使用内存模型.
            int shortcut = resultSet.shortcutGetRowCount();

            // Example: with a limit of 1000, a shortcut count of 200 switches to the memory model,
            // while a count of 5000 or a negative count keeps the disk model.
            if (shortcut >= 0 && shortcut < maxMemRowCount) {
                resultSet = new MemCachedDBDataModel(database, query);
            }
        }
        return resultSet;
    }

    @Override
    protected Parameter[] processParameters(Calculator calculator) {
        // Parameters are analyzed from the query only when none are set or the array is empty. The
        // result is stored in the field, so later calls reuse it and a changed query is not
        // re-analyzed until the parameters are cleared or replaced through setParameters.
        if (parameters == null || ComparatorUtils.equals(parameters, new Parameter[0])) {
            parameters = ParameterHelper.analyze4Parameters(getQuery(), false);
        }
        // The calculator evaluates the providers against the current context, and the results are
        // converted back into Parameter objects.
        return Parameter.providers2Parameter(Calculator.processParameters(calculator, parameters));
    }

    /**
     * 按当前上下文的参数解析查询语句.
     * @param ps 参数
     * @return 解析后的查询语句
     */
    protected String getNewQuery(Parameter[] ps) {
    	// Substitutes the resolved parameter values into the query text.
    	return ParameterHelper.analyzeCurrentContextTableData4Templatee(getQuery(),ps);
     }

    public void setParameters(ParameterProvider[] parameters) {
        this.parameters = parameters;
    }

    /**
     * 从xml读入定义.
     */
    @Override
    public void readXML(XMLableReader reader) {

        // The superclass reads its own child nodes first; only the tags handled below are read
        // here.
        super.readXML(reader);

        if (reader.isChildNode()) {
            String tmpName = reader.getTagName();
            if ("Attributes".equals(tmpName)) {
                // Missing attributes fall back to the field defaults: share false and
                // maxMemRowCount -1.
                setShare(reader.getAttrAsBoolean("share", false));
                setMaxMemRowCount(reader.getAttrAsInt("maxMemRowCount", -1));
            } else if ("Connection".equals(tmpName) || "Database".equals(tmpName)) {
                // Both Connection and Database tags are read this way, and a tag without a class
                // attribute leaves the current connection in place.
                if (reader.getAttrAsString("class", null) != null) {
                    Connection con = DataCoreXmlUtils.readXMLConnection(reader);
                    setDatabase(con);
                }
            } else if ("Query".equals(tmpName)) {
              String tmpVal;
              // A null element value keeps the previous query.
              if ((tmpVal = reader.getElementValue()) != null) {
                  setQuery(tmpVal);
              }
            } else if ("PageQuery".equals(tmpName)) {
            	String tmpVal;
            	if ((tmpVal = reader.getElementValue()) != null) {
            		setPageQuerySql(tmpVal);
            	}
            }            
        }
    }

    /**
     * 写入xml.
     */
    @Override
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);

        //Attributes.
        writer.startTAG("Attributes");
        // share is written only when true, matching the false default in readXML; maxMemRowCount
        // is always written.
        if (share) {
            writer.attr("share", share);
        }
        writer.attr("maxMemRowCount", getMaxMemRowCount()).end();
        // With no connection nothing is written, so readXML keeps whatever connection the instance
        // already has.
        if (database != null) {
            DataCoreXmlUtils.writeXMLConnection(writer, database);
        }
        //Query.
        writer.startTAG("Query").textNode(getQuery()).end();
        
        if (pageQuerySql != null) {
        	writer.startTAG("PageQuery").textNode(pageQuerySql).end();
        }
    }

    /**
     * 返回字符串.
     */
    @Override
    public String toString() {
        return this.database + "[Query:" + getQuery() + "]";
    }

    /**
     * 克隆对象.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // The connection, query, row limit and paging SQL are set again on the copy after
        // super.clone; share is not among them.
        DBTableData newDBTableData = (DBTableData) super.clone();
        newDBTableData.setDatabase(getDatabase()); //数据库连接不复制, 共用同一个.
        newDBTableData.setQuery(getQuery());
        newDBTableData.setMaxMemRowCount(getMaxMemRowCount());
        newDBTableData.setPageQuerySql(getPageQuerySql());
        return newDBTableData;
    }

    @Override
    public boolean equals(Object obj) {
        // share takes no part in equality, so two instances that differ only in share compare
        // equal.
        return obj instanceof DBTableData
                && super.equals(obj)
                && ComparatorUtils.equals(this.query, ((DBTableData) obj).query)
                && ComparatorUtils.equals(this.database, ((DBTableData) obj).database)
                && this.maxMemRowCount == ((DBTableData) obj).maxMemRowCount
                && ComparatorUtils.equals(this.pageQuerySql, ((DBTableData) obj).pageQuerySql);
    }

}
