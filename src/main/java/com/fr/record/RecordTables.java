/*
 * Defines the six logging tables (execute, export, print, error, schedule and login records) and
 * the indexes on them. initTableObjectList registers one table object per table.
 * generatorModuleTables lets the base class create the tables and then runs an upgrade pass. In
 * that pass, the execute and export tables check whether the sql, browser and memory columns exist
 * and add any that are missing. The check selects from the table and reads the result-set
 * metadata. generateIndexs builds one "create index" statement on (logtime, type) for each of five
 * tables and runs them one by one, skipping indexes that already exist.
 */
package com.fr.record;

import com.fr.base.FRContext;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.AddColumn;
import com.fr.data.core.db.dml.Select;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.AbstractModuleTables;
import com.fr.data.core.db.tableObject.AbstractTableObject;
import com.fr.data.core.db.tableObject.Column;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.core.db.tableObject.TableObject;
import com.fr.general.FRLogger;
import com.fr.stable.StringUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

public class RecordTables extends AbstractModuleTables {
    /**
     * Holds raw SQL strings. initIndexList appends them and generateIndexs casts each one back to
     * String.
     */
    private List indexList = new ArrayList();

    //初始化tableObject.
    protected void initTableObjectList() {
        // addNewColumnToTable visits the table objects in this order.
        tableObjectList.add(new FR_EXECUTERECORD());
        tableObjectList.add(new FR_EXPORTRECORD());
        tableObjectList.add(new FR_PRINTRECORD());
        tableObjectList.add(new FR_ERRORRECORD());
        tableObjectList.add(new FR_SCHEDULERECORD());
        tableObjectList.add(new FR_FSRECORD());
    }

    /**
     * Creates the missing tables, then adds the columns that older tables lack: the upgrade needs
     * the tables to exist.
     */
    public void generatorModuleTables(Connection cn) {
        super.generatorModuleTables(cn);
        addNewColumnToTable();
    }

    /**
     * 在兼容模式下需要增加日志字段.
     */
    private void addNewColumnToTable() {
        Connection cn = null;
        try {
            // Opens its own connection from DBRecordManager instead of using the one passed to
            // generatorModuleTables. Auto-commit is off, so each added column is committed or
            // rolled back separately in addColumnsToTable.
            cn = DBRecordManager.getDB().createConnection();
            cn.setAutoCommit(false);
            Dialect dialect = DialectFactory.generateDialect(cn);
            int len = tableObjectList.size();
            for (int i = 0; i < len; i++) {
                TableObject tableObject = tableObjectList.get(i);
                tableObject.addNewColumnCompatibleOld(cn, dialect);
            }
        } catch (Exception e) {
            // An exception here ends the loop, so the tables after the failing one are not
            // upgraded in this run. Only the message is logged.
            FRContext.getLogger().error(e.getMessage());
            return;
        } finally {
            // Runs on both the normal path and the early return, so the connection is always
            // closed.
            DBUtils.closeConnection(cn);
        }
    }

    /**
     * 初始化各记录表的建索引语句.
     */
    protected void initIndexList() {
        // fr_fsrecord gets no index entry, so only five of the six registered tables are indexed.
        indexList.add(createNTRecordIndexSQL("fr_exerecord"));
        indexList.add(createNTRecordIndexSQL("fr_exprecord"));
        indexList.add(createNTRecordIndexSQL("fr_ptrecord"));
        indexList.add(createErrIndexSQL());
        indexList.add(createScheduleIndexSQL());
    }


    /**
     * 增加表对应的column列.
     *
     * @param column   列属性.
     * @param cn       连接.
     * @param table    表.
     * @param dialect  适配.
     */
    private void addColumnsToTable(Column column, Connection cn, Table table, Dialect dialect) {
        PreparedStatement ps = null;
        try {
            // Any failure is logged and rolled back. The column stays missing, and the next
            // start finds it absent again and retries.
            AddColumn addColumn = new AddColumn(table, column, dialect);
            ps = addColumn.createPreparedStatement(cn);
            ps.execute();
            // The commit is needed because addNewColumnToTable turned auto-commit off. Without it,
            // the new column would not be committed.
            cn.commit();
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            if (cn != null) {
                try {
                    cn.rollback();
                } catch (SQLException e1) {
                }
            }
        } finally {
            try {
                if (ps != null) {
                    ps.close();
                }
            } catch (SQLException e1) {
            }
        }
    }

    /**
     * 探测表table中是否有名为columnName的字段.
     *
     * @param columnName 字段名.
     * @param cn         连接.
     * @param table      表名.
     * @return 有则返回true.
     */
    private boolean findColumnInTable(String columnName, Connection cn, Table table) {
        // Reads the table's columns from the metadata of a plain select on it, not from the
        // database catalog. If the statement cannot be prepared, the method returns false, so a
        // table that cannot be read counts as lacking the column.
        Select select = new Select(table, DialectFactory.generateDialect(cn));
        PreparedStatement ps;
        try {
            ps = select.createPreparedStatement(cn);
        } catch (SQLException e) {
            return false;
        }
        try {
            ResultSet rs = ps.executeQuery();
            ResultSetMetaData md = rs.getMetaData();
            int columnCount = md.getColumnCount();
            for (int i = 1; i <= columnCount; i++) {
                // The match ignores case. A database that reports "BROWSER" still matches the
                // requested "browser", which stops the column from being added twice.
                if (columnName.equalsIgnoreCase(md.getColumnName(i))) {
                    return true;
                }
            }
        } catch (SQLException e) {
        } finally {
            try {
                ps.close();
            } catch (SQLException e1) {
            }
        }
        return false;
    }

    public void generateIndexs(Connection con) {
        // Fills indexList just before the loop reads it.
        initIndexList();
        PreparedStatement ps = null;
        int len = indexList.size();
        for (int i = 0; i < len; i++) {
            try {
                String sql = (String) indexList.get(i);
                // A blank entry is skipped and does not count as a failure.
                if (StringUtils.isBlank(sql)) {
                    continue;
                }
                ps = con.prepareStatement(sql);
                ps.execute();
                // Each index is committed on its own, so a later failure does not undo indexes
                // already created.
                con.commit();
                FRLogger.getLogger().info("Index has been created successfully!");
                ps.close();
            } catch (Throwable e) {
                // A message containing "already exists" means an earlier run created the index, so
                // it is not logged as an error. Every other error is logged with its stack trace.
                // In both cases the loop goes on to the next entry.
                if (e.getMessage() != null && e.getMessage().indexOf("already exists") != -1) {
                    //说明索引已创建过了.
                } else {
                    FRLogger.getLogger().error(e.getMessage(), e);
                }
                // The statement is closed here as well, because the exception may come before the
                // close call in the try block.
                try {
                    if (ps != null) {
                        ps.close();
                    }
                } catch (SQLException se) {
                }
            }
        }
    }

    /**
     * Column layout of the print table. It matches NTTRECORD except that it has no "time" column.
     * It also does not override addNewColumnCompatibleOld, so it gets none of the
     * sql/browser/memory upgrade.
     */
    private abstract class NTRECORD extends AbstractTableObject {
        public void initColumns() {
            //id, int型
            addColumn("id", Types.INTEGER, new ColumnSize(20), false, false, true);
            //记录表名的tname, varchar型
            addColumn("tname", Types.VARCHAR, new ColumnSize(255));
            //type, tinyint型
            addColumn("type", Types.TINYINT, new ColumnSize(4));
            //param, varchar型
            addColumn("param", Types.VARCHAR, new ColumnSize(2047));
            //ip地址, varchar型, 255
            addColumn("ip", Types.VARCHAR, new ColumnSize(255));
            //username, varchar型，255
            addColumn("username", Types.VARCHAR, new ColumnSize(255));
            //userrole varchar型，255
            addColumn("userrole", Types.VARCHAR, new ColumnSize(255));
            //logtime, timestamp型,表示打印的时间
            addColumn("logtime", Types.TIMESTAMP, new ColumnSize());
        }
    }

    /**
     * Shared layout for the execute and export tables. It adds the "time" column, and it adds the
     * upgrade that brings old copies of these tables up to date.
     */
    private abstract class NTTRECORD extends AbstractTableObject {
        public void initColumns() {
            //id,int型,20
            addColumn("id", Types.INTEGER, new ColumnSize(20), false, false, true);
            //table name varchar型，最长255个字符，即记录作用于哪个报表的表名
            addColumn("tname", Types.VARCHAR, new ColumnSize(255));
            //type, tinyint型,即记录日志的typeID
            addColumn("type", Types.TINYINT, new ColumnSize(4));
            //param, varchar型，2047
            addColumn("param", Types.VARCHAR, new ColumnSize(2047));
            //ip, varchar型，255
            addColumn("ip", Types.VARCHAR, new ColumnSize(255));
            //username, varchar型，255
            addColumn("username", Types.VARCHAR, new ColumnSize(255));
            //userrole varchar型，255
            addColumn("userrole", Types.VARCHAR, new ColumnSize(255));
            //time int型 20
            addColumn("time", Types.INTEGER, new ColumnSize(20));
            //logtime, timestamp型,表示记录的时间
            addColumn("logtime", Types.TIMESTAMP, new ColumnSize());
        }

        /**
         * 旧表中缺少时增加sql, browser, memory字段.
         *
         * @param cn      连接.
         * @param dialect 适配.
         */
        public void addNewColumnCompatibleOld(Connection cn, Dialect dialect) {
            // Runs the same probe-then-add step for each of the three columns. Take an old table
            // that has "sql" but lacks "browser" and "memory": two columns are added, each in its
            // own committed statement, so a failure on "memory" still keeps "browser". When
            // getTable returns null, each flag stays true and nothing is added.
            boolean hasSQL = true;
            Column column;
            Table table = getTable();
            if (table != null && !findColumnInTable("sql", cn, table))
                hasSQL = false;
            if (!hasSQL) {
                //增加可选长度2047的SQL字段
                column = new Column("sql", Types.VARCHAR, new ColumnSize(2047));
                addColumnsToTable(column, cn, table, dialect);
            }

            // Reuses the "column" variable declared for the sql step. Each step assigns it before
            // use.
            boolean hasBrowser = true;
            if (table != null && !findColumnInTable("browser", cn, table))
                hasBrowser = false;
            if (!hasBrowser) {
                //增加可选长度255的browser字段
                column = new Column("browser", Types.VARCHAR, new ColumnSize(255));
                addColumnsToTable(column, cn, table, dialect);
            }

            boolean hasMemory = true;
            if (table != null && !findColumnInTable("memory", cn, table))
                hasMemory = false;
            if (!hasMemory) {
                //增加可选长度255的memory字段
                column = new Column("memory", Types.NUMERIC, new ColumnSize(255));
                addColumnsToTable(column, cn, table, dialect);
            }
        }
    }
    
    //表1,fr_exerecord
    private class FR_EXECUTERECORD extends NTTRECORD {
        /**
         * Builds a new Table descriptor on every call. No instance is cached.
         */
        public Table getTable() {
            return new Table("fr_exerecord");
        }
    }

    
    //生成创建表索引的sql
    private String createNTRecordIndexSQL(String tableName) {
        // For example, "fr_ptrecord" yields "create index fr_ptrecord_index on fr_ptrecord(logtime
        // asc, type asc)". The index name comes from the table name, so running it again hits the
        // "already exists" case in generateIndexs.
        StringBuffer sb = new StringBuffer("create index ");
        sb.append(tableName).append("_index on ");
        sb.append(tableName).append("(");
        sb.append("logtime").append(" asc, ");
        sb.append("type").append(" asc)");
        return sb.toString();
    }

    
   //生成创建表索引的sql
    private String createErrIndexSQL() {
        // Builds the same statement shape as createNTRecordIndexSQL, with the table name fixed to
        // fr_errrecord.
        StringBuffer sb = new StringBuffer("create index ");
        sb.append("fr_errrecord").append("_index on ");
        sb.append("fr_errrecord").append("(");
        sb.append("logtime").append(" asc, ");
        sb.append("type").append(" asc)");
        return sb.toString();
    }


    //生成创建表索引的sql
    private String createScheduleIndexSQL() {
        // Builds the same statement shape, fixed to fr_schedulerecord.
        StringBuffer sb = new StringBuffer("create index ");
        sb.append("fr_schedulerecord").append("_index on ");
        sb.append("fr_schedulerecord").append("(");
        sb.append("logtime").append(" asc, ");
        sb.append("type").append(" asc)");
        return sb.toString();
    }


    //表2,fr_exprecord
    private class FR_EXPORTRECORD extends NTTRECORD {
        public Table getTable() {
            return new Table("fr_exprecord");
        }
    }

    //表3,fr_ptrecord
    private class FR_PRINTRECORD extends NTRECORD {
        /**
         * Uses NTRECORD, so this table has no "time" column and no upgrade of old tables.
         */
        public Table getTable() {
            return new Table("fr_ptrecord");
        }
    }

    //表4.fr_errrecord.
    private class FR_ERRORRECORD extends AbstractTableObject {
        public Table getTable() {
            return new Table("fr_errrecord");
        }

        public void initColumns() {
            //id,int型,20
            addColumn("id", Types.INTEGER, new ColumnSize(20), false, true, true);
            //table name varchar型，最长255个字符，即记录作用于哪个报表的表名
            addColumn("tname", Types.VARCHAR, new ColumnSize(255));
            //出错环境参数串, 长串.
            addColumn("sinfo", Types.VARCHAR, new ColumnSize(2047));
            //type, tinyint型,即记录日志的typeID
            addColumn("type", Types.TINYINT, new ColumnSize(4));
            //message, 异常类型.
            addColumn("msg", Types.VARCHAR, new ColumnSize(1023));
            //trace, 异常追踪.
            addColumn("trace", Types.LONGVARCHAR, new ColumnSize());
            //logtime, timestamp型,表示记录的时间
            addColumn("logtime", Types.TIMESTAMP, new ColumnSize());
        }
    }

    //表5.fr_schedulerecord.
    private class FR_SCHEDULERECORD extends AbstractTableObject {
        public Table getTable() {
            return new Table("fr_schedulerecord");
        }

        /**
         * Has the same columns as the error table, in the same order, plus "detailmsg" at the end.
         */
        public void initColumns() {
            //id,int型,20
            addColumn("id", Types.INTEGER, new ColumnSize(20), false, true, true);
            //table name varchar型，最长255个字符，即记录作用于哪个报表的表名
            addColumn("tname", Types.VARCHAR, new ColumnSize(255));
            //出错环境参数串, 长串.
            addColumn("sinfo", Types.VARCHAR, new ColumnSize(2047));
            //type, tinyint型,即记录日志的typeID
            addColumn("type", Types.TINYINT, new ColumnSize(4));
            //message, 异常类型.
            addColumn("msg", Types.VARCHAR, new ColumnSize(1023));
            //trace, 异常追踪.
            addColumn("trace", Types.LONGVARCHAR, new ColumnSize());
            //logtime, timestamp型,表示记录的时间
            addColumn("logtime", Types.TIMESTAMP, new ColumnSize());
            //detailmsg, 详细信息.
            addColumn("detailmsg", Types.VARCHAR, new ColumnSize(1023));
        }
    }


    //表6.fr_fsrecord.
    private class FR_FSRECORD extends AbstractTableObject {
        public Table getTable() {
            return new Table("fr_fsrecord");
        }

        /**
         * Unlike the other tables, this one has no tname or type column. It also has no entry in
         * initIndexList.
         */
        public void initColumns() {
            //id,int型,20
            addColumn("id", Types.INTEGER, new ColumnSize(20), false, true, true);
            //username varchar型，最长255
            addColumn("username", Types.VARCHAR, new ColumnSize(255));
            //角色，varchar.
            addColumn("userrole", Types.VARCHAR, new ColumnSize(255));
            //ip地址, varchar型.
            addColumn("ip", Types.VARCHAR, new ColumnSize(255));
            //logtime, timestamp型,表示记录的时间
            addColumn("logtime", Types.TIMESTAMP, new ColumnSize());
        }
    }
}
