/*
 * Writes log rows into an embedded database: each record method asks a record singleton for an
 * Insert and runs it through a JdbcTemplate. The first record call on an instance runs init. init
 * creates the tables and indexes, builds the template and starts a weekly timer that nulls old
 * error traces. A state field gates every record call: only STATE_ON lets a call through, a failed
 * init leaves STATE_ERROR for good, and each write holds STATE_OFF while it runs. All instances
 * share one static database connection, which is dropped on environment change and shut down by a
 * JVM hook.
 */
package com.fr.record;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.HSQLDialect;
import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.dml.Update;
import com.fr.data.core.db.dml.Where;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.general.DeclareRecordType;
import com.fr.general.ExecuteInfo;
import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;
import com.fr.general.RecordManager;
import com.fr.stable.EnvChangedListener;

import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class DBRecordManager implements RecordManager {

    /**
     * Replaced by each instance's first init; holds the timer that runs DelTimerTask.
     */
    public static Timer DB_RECORD_MANAGER_TIMER = null;
    /**
     * Set by getDB and cleared by shutdownDB, the shutdown hook and the environment listener;
     * getDB, shutdownDB and the hook all hold the class lock while touching it.
     */
    private static JDBCDatabaseConnection databaseConnection;
    private JdbcTemplate jdbcTemplate;
    /**
     * Only STATE_ON lets record calls through, because the guard state <= STATE_OFF rejects both
     * STATE_OFF and STATE_ERROR, so the ordering of these three values matters.
     */
    private static final int STATE_ERROR = -2;
    private static final int STATE_OFF = -1;
    private static final int STATE_ON = 1;
    private int state = STATE_OFF;
    //init标识是否初始化.
    private boolean inited = false;

    public DBRecordManager() {
        state = STATE_ON;
    }

    static {
        // Drops the cached connection on environment change, so the next getDB call opens a new
        // one and registers one more shutdown hook; the old database is not shut down here.
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            public void envChanged() {
                DBRecordManager.databaseConnection = null;
            }
        });
    }

    /**
     * 初始化.
     *
     * @throws Exception
     */
    private void init() throws Exception {
        // Set before any work, so a failed init is never retried; with state left at STATE_ERROR,
        // later record calls return at once.
        inited = true;
        // While init runs, a reentrant record call on this thread, which the monitor admits,
        // returns early instead of writing before jdbcTemplate exists.
        state = STATE_OFF;
        Connection conn = null;
        try {
            // This connection serves only table and index creation and is closed in finally;
            // inserts go through jdbcTemplate.
            conn = getDB().createConnection();
            RecordTables tables = new RecordTables();
            tables.generatorModuleTables(conn);
            tables.generateIndexs(conn);
            // The template is built after the tables exist, and the timer starts last because its
            // task uses jdbcTemplate.
            jdbcTemplate = new JdbcTemplate(getDB());
            initDelTraceTimer();
        } catch (Exception e) {
            // Any failure, including one from timer setup, marks the manager broken; isOK then
            // reports false, and the exception reaches the caller of the record method.
            state = STATE_ERROR;
            throw e;
        } finally {
            DBUtils.closeConnection(conn);
        }
        state = STATE_ON;
    }


    /**
     * 返回是否初始化成功.
     *
     * @return 是否初始化
     */
    public synchronized boolean isOK() {
        // Also true before the first init, since the constructor sets STATE_ON; only a failed init
        // makes it false.
        return state != STATE_ERROR;
    }

    /**
     * Static and synchronized on the class, so every instance and the shutdown hook share one
     * connection object. A hook that shuts the database down is added when it is opened.
     */
    public synchronized static JDBCDatabaseConnection getDB() {
        if (databaseConnection == null) {
            databaseConnection = DBUtils.getEmbeddedDB("logdb", 5);
            // A hook is registered only when a new connection object is created, so every
            // environment reset followed by getDB adds another hook.
            Runtime.getRuntime().addShutdownHook(new Thread() {
                public void run() {
                    try {
                        // Takes the same class lock as getDB and shutdownDB, so it cannot
                        // interleave with them, and it does nothing if shutdownDB already cleared
                        // the field.
                        synchronized (DBRecordManager.class) {
                            if (databaseConnection != null) {
                                try {
                                    databaseConnection.createConnection().createStatement().execute("shutdown");
                                } finally {
                                    databaseConnection = null;
                                }
                            }
                        }
                    } catch (Exception ex) {
                        //关闭时的异常不处理.
                    }
                }
            });
        }
        return databaseConnection;
    }

    /**
     * Sends the database's shutdown statement and clears the cache in finally, so the field is
     * null even if execute throws, while the exception still propagates; with nothing cached the
     * call does nothing.
     */
    public static synchronized void shutdownDB() throws Exception {
        if (databaseConnection != null) {
            try {
                databaseConnection.createConnection().createStatement().execute("shutdown");
            } finally {
                databaseConnection = null;
            }
        }
    }

    /**
     * 记录错误日志信息.
     */
    public void recordErrorInfo(String templateName, short errorType, String sinfo, String msg, String trace) throws Exception {

        // Every record method follows these steps under the instance lock: return unless STATE_ON,
        // run init on first use, hold STATE_OFF during the insert and restore STATE_ON in finally.
        // Because the restore also runs when the insert throws, a failed write does not disable
        // logging, unlike a failed init.
        synchronized (this) {
            if (state <= STATE_OFF) {
                return;
            }
            if (!inited) {
                // An init exception propagates from here with state at STATE_ERROR; the try below
                // is never entered, and later calls return silently.
                init();
            }
            // A reentrant call from the same thread sees STATE_OFF and returns instead of writing
            // a nested row.
            state = STATE_OFF;
            try {
                // new Date() is never null, so ErrorRecord always returns an Insert here.
                Insert insert = ErrorRecord.getInstance().createInsert(templateName, errorType, sinfo, msg, trace, new Date());
                executeInsert(insert);
            } finally {
                state = STATE_ON;
            }
        }
    }

    /**
     * 记录定时错误日志信息.
     */
    public void recordScheduleInfo(String templateName, short errorType, String sinfo, String msg, String trace, String detailMsg) throws Exception {

        synchronized (this) {
            if (state <= STATE_OFF) {
                return;
            }
            if (!inited) {
                init();
            }
            state = STATE_OFF;
            try {
                // The logged time is the current time passed through a format-then-parse round
                // trip with this pattern, not the raw Date. A ParseException propagates after
                // state is restored.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-DD HH:mm:ss");
                Insert insert = ScheduleRecord.getInstance().createInsert(templateName, errorType, sinfo, msg, trace, sdf.parse(sdf.format(new Date())), detailMsg);
                executeInsert(insert);
            } finally {
                state = STATE_ON;
            }
        }
    }

    /**
     * 记录FS权限日志信息.
     */
    public void recordFSInfo(String ip, String username, String userrole) throws Exception {
        synchronized (this) {
            if (state <= STATE_OFF) {
                return;
            }
            if (!inited) {
                init();
            }
            state = STATE_OFF;
            try {
                Insert insert = FSRecord.getInstance().createInsert(ip, username, userrole);
                executeInsert(insert);
            } finally {
                state = STATE_ON;
            }
        }
    }

    /**
     * 记录模板基本运行信息.
     */
    public void recordExecuteInfo(String templateName, DeclareRecordType type, ExecuteInfo executeInfo) throws Exception {
        synchronized (this) {
            if (state <= STATE_OFF) {
                return;
            }
            if (!inited) {
                init();
            }
            state = STATE_OFF;
            try {
                // type must be non-null, since getTypeMark is called on it directly.
                Insert insert = ExecuteRecord.getInstance().createInsert(templateName, type.getTypeMark(), executeInfo);
                executeInsert(insert);
            } finally {
                state = STATE_ON;
            }
        }
    }

    /**
     * 记录模板基本运行信息.
     */
    public void recordAccessNoExecuteInfo(String templateName, DeclareRecordType type, ExecuteInfo executeInfo) throws Exception {
        synchronized (this) {
            if (state <= STATE_OFF) {
                return;
            }
            if (!inited) {
                init();
            }
            state = STATE_OFF;
            try {
                // Writes through ExecuteRecord with the same arguments as recordExecuteInfo, so
                // both methods produce the same kind of row.
                Insert insert = ExecuteRecord.getInstance().createInsert(templateName, type.getTypeMark(), executeInfo);
                executeInsert(insert);
            } finally {
                state = STATE_ON;
            }
        }
    }

    /**
     * 记录模板导出信息
     */
    public void recordExportInfo(String templateName, String parameterMapString, DeclareRecordType exportType, long exportTime, String sqlInfo) throws Exception {
        synchronized (this) {
            if (state <= STATE_OFF) {
                return;
            }
            if (!inited) {
                init();
            }
            state = STATE_OFF;
            try {
                // Packs the export arguments into an ExecuteInfo so ExportRecord receives them in
                // the same shape as execution records.
                ExecuteInfo executeInfo = new ExecuteInfo(parameterMapString, exportTime, sqlInfo);
                Insert insert = ExportRecord.getInstance().createInsert(templateName, exportType.getTypeMark(), executeInfo);
                executeInsert(insert);
            } finally {
                state = STATE_ON;
            }
        }
    }

    /**
     * 记录模板打印信息
     */
    public void recordPrintInfo(String templateName, String parameterMapString, DeclareRecordType printType) throws Exception {
        synchronized (this) {
            if (state <= STATE_OFF) {
                return;
            }
            if (!inited) {
                init();
            }
            state = STATE_OFF;
            try {
                // parameterMapString goes in as the single parameter value, with no ExecuteInfo
                // involved.
                Insert insert = PrintRecord.getInstance().createInsert(templateName, printType.getTypeMark(), parameterMapString);
                executeInsert(insert);
            } finally {
                state = STATE_ON;
            }
        }
    }


    /**
     * 执行语句.
     *
     * @param insert 增加语句
     * @throws Exception 插入错误
     */
    private void executeInsert(Insert insert) throws Exception {
        // A null Insert means the record class chose to write nothing, for example ErrorRecord
        // when logTime is null; it is skipped without error.
        if (insert != null) {
            jdbcTemplate.execute(insert);
        }
    }

    /**
     * Calendar factors shared by the timer period and the trace cut-offs. Products are taken in
     * long after the first cast, so 30 days (2,592,000,000 ms) does not overflow int.
     */
    private int dayofweek = 7;
    private int dayofmonth = 30;
    private int hourofday = 24;
    private int secondofhour = 3600;
    private int thousand = 1000;

    private void initDelTraceTimer() {

        // Timer's default constructor starts a non-daemon thread.
        DB_RECORD_MANAGER_TIMER = new Timer();
        //每七天执行一次清理错误日志trace的任务, 首次执行对齐到下一个七天周期.
        long cur = System.currentTimeMillis();
        // 7 × 24 × 3600 × 1000 = 604,800,000 ms.
        long seven_day_time = ((long) dayofweek) * hourofday * secondofhour * thousand;
        // Rounds up to the next whole multiple of the period since the epoch: cur = 1,000,000,000
        // gives (1 + 1) × 604,800,000 = 1,209,600,000. The epoch began on a Thursday at 00:00 UTC,
        // so every run lands on a Thursday midnight UTC.
        long first = (cur / seven_day_time + 1) * seven_day_time;

        // schedule with a period is fixed-delay, so a late run pushes later runs back instead of
        // bunching them up.
        DB_RECORD_MANAGER_TIMER.schedule(new DelTimerTask(), new Date(first), seven_day_time);
    }

    /**
     * Nulls the trace column of error rows chosen by comparing logtime with two cut-offs, now
     * minus 7 days and now minus 30 days, and by a condition on trace itself; each condition's
     * meaning comes from the code passed to Where.
     */
    private class DelTimerTask extends TimerTask {
        public void run() {

            //按日志时间将trace置为null
            Where where = new Where();
            // Cut-offs are computed when the task fires, not when it is scheduled.
            Date date1 = new Date(System.currentTimeMillis() - ((long) dayofweek) * hourofday * secondofhour * thousand);
            Date date2 = new Date(System.currentTimeMillis() - ((long) dayofmonth) * hourofday * secondofhour * thousand);

            where.addColumn(ErrorRecord.LOGTIME_COLUMNNAME, ErrorRecord.LOGTIME_COLUMNTYPE, 4, date1);
            where.addColumn(ErrorRecord.LOGTIME_COLUMNNAME, ErrorRecord.LOGTIME_COLUMNTYPE, 2, date2);
            where.addColumn(ErrorRecord.TRACE_COLUMNNAME, ErrorRecord.TRACE_COLUMNTYPE, 1, "");

            Update update = new Update(new Table(ErrorRecord.TABLE_NAME), where, new HSQLDialect());
            update.addColumn(ErrorRecord.TRACE_COLUMNNAME, ErrorRecord.TRACE_COLUMNTYPE, null);

            // Errors are logged and swallowed, because an exception escaping run would cancel the
            // Timer and stop every later cleanup.
            try {
                jdbcTemplate.execute(update);
            } catch (Exception e) {
                FRLogger.getLogger().error("Log_DelTimerTask action failed! : " + e.getMessage(), e);
            }
        }
    }
}
