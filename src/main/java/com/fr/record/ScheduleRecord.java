/*
 * Builds Insert statements for the schedule error log table through one shared instance. The
 * columns reuse ErrorRecord's names and types and add a VARCHAR detail message. createInsert
 * returns null instead of a row when no log time is given.
 */
package com.fr.record;

import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.Table;
import com.fr.general.Record;

import java.sql.Types;
import java.util.Date;

/**
 * One shared instance builds inserts for the schedule error log table: the columns of the error
 * log and a detail message.
 */
public class ScheduleRecord implements Record {

    public static final String TABLE_NAME = "fr_schedulerecord";

    public static final String DETAILMSG_COLUMNNAME = "detailmsg";
    public static final int DETAILMSG_COLUMNTYPE = Types.VARCHAR;

    private static ScheduleRecord SC = new ScheduleRecord();

    private ScheduleRecord() {
    }

    public static ScheduleRecord getInstance() {
        return SC;
    }

    /**
     * As the error log: no row without a log time, null texts left out.
     */
    public Insert createInsert(String templateName, short type, String sinfo, String msg, String trace, Date logTime, String detailMsg) {
        // A null log time yields no Insert at all, so callers must handle a null return before
        // running it.
        if (logTime == null) {
            return null;
        }
        Insert insert = new Insert(new Table(TABLE_NAME));
        insert.addColumn(ErrorRecord.TNAME_COLUMNNAME, ErrorRecord.TNAME_COLUMNTYPE, templateName);
        insert.addColumn(ErrorRecord.TYPE_COLUMNNAME, ErrorRecord.TYPE_COLUMNTYPE, Short.valueOf(type));
        addText(insert, ErrorRecord.SINFO_COLUMNNAME, ErrorRecord.SINFO_COLUMNTYPE, sinfo);
        addText(insert, ErrorRecord.MSG_COLUMNNAME, ErrorRecord.MSG_COLUMNTYPE, msg);
        addText(insert, ErrorRecord.TRACE_COLUMNNAME, ErrorRecord.TRACE_COLUMNTYPE, trace);
        addText(insert, DETAILMSG_COLUMNNAME, DETAILMSG_COLUMNTYPE, detailMsg);
        insert.addColumn(ErrorRecord.LOGTIME_COLUMNNAME, ErrorRecord.LOGTIME_COLUMNTYPE, logTime);
        return insert;
    }

    /**
     * Skips null texts, so their columns are left out of the insert rather than set to null; for
     * example a null trace and a null detailMsg give an insert of five columns instead of seven.
     */
    private static void addText(Insert insert, String name, int type, String value) {
        if (value != null) {
            insert.addColumn(name, type, value);
        }
    }

    public String getTableName() {
        return TABLE_NAME;
    }
}
