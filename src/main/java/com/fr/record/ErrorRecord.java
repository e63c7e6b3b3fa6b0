/*
 * Builds insert statements for the error log table. It holds the table name and column names, with
 * their JDBC types, as constants. DelTimerTask in DBRecordManager reuses those constants to null
 * out old traces. A single eagerly created instance serves all callers.
 */
package com.fr.record;

import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.Table;
import com.fr.general.Record;

import java.sql.Types;
import java.util.Date;

public class ErrorRecord implements Record {

    public static final String TABLE_NAME = "fr_errrecord";

    public static final String TNAME_COLUMNNAME = "tname";
    public static final int TNAME_COLUMNTYPE = Types.VARCHAR;

    public static final String TYPE_COLUMNNAME = "type";
    public static final int TYPE_COLUMNTYPE = Types.TINYINT;

    //错误的信息.
    public static final String SINFO_COLUMNNAME = "sinfo";
    public static final int SINFO_COLUMNTYPE = Types.VARCHAR;

    public static final String MSG_COLUMNNAME = "msg";
    public static final int MSG_COLUMNTYPE = Types.VARCHAR;

    public static final String TRACE_COLUMNNAME = "trace";
    public static final int TRACE_COLUMNTYPE = Types.LONGVARCHAR;

    public static final String LOGTIME_COLUMNNAME = "logtime";
    public static final int LOGTIME_COLUMNTYPE = Types.TIMESTAMP;

    private static ErrorRecord SC = new ErrorRecord();

    private ErrorRecord() {
    }

    public static ErrorRecord getInstance() {
        return SC;
    }

    /**
     * 创建错误日志的插入语句, 记录时间为空时返回null.
     *
     * @return 语句
     */
    public Insert createInsert(String templateName, short type, String sinfo, String msg, String trace, Date logTime) {
        // A null logTime yields null, which DBRecordManager.executeInsert treats as nothing to
        // write.
        if (logTime == null) {
            return null;
        }
        Insert insert = new Insert(new Table(ErrorRecord.TABLE_NAME));
        insert.addColumn(ErrorRecord.TNAME_COLUMNNAME, ErrorRecord.TNAME_COLUMNTYPE, templateName);
        // Boxed as Short for the TINYINT column.
        insert.addColumn(ErrorRecord.TYPE_COLUMNNAME, ErrorRecord.TYPE_COLUMNTYPE, new Short(type));
        // A null sinfo, msg or trace leaves its column out of the insert rather than binding null;
        // tname, type and logtime are always added.
        if (sinfo != null) {
            insert.addColumn(ErrorRecord.SINFO_COLUMNNAME, ErrorRecord.SINFO_COLUMNTYPE, sinfo);
        }
        if (msg != null) {
            insert.addColumn(ErrorRecord.MSG_COLUMNNAME, ErrorRecord.MSG_COLUMNTYPE, msg);
        }
        if (trace != null) {
            insert.addColumn(ErrorRecord.TRACE_COLUMNNAME, ErrorRecord.TRACE_COLUMNTYPE, trace);
        }
        insert.addColumn(ErrorRecord.LOGTIME_COLUMNNAME, ErrorRecord.LOGTIME_COLUMNTYPE, logTime);
        return insert;
    }

    /**
     * 返回表名.
     *
     * @return 表名.
     */
    public String getTableName() {
        return TABLE_NAME;
    }
}
