/*
 * Builds the insert for the FS permission log table: one row per call with the caller's ip, user
 * name and role plus the current time. A single shared instance is returned by getInstance.
 */
package com.fr.record;

import com.fr.base.FRContext;
import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.Table;
import com.fr.general.Record;

import java.sql.Types;
import java.util.Date;

/**
 * FS权限记录.
 */
public class FSRecord implements Record {
    public static final String TABLE_NAME = "fr_fsrecord";

    public static final String IP_COLUMNNAME = "ip";
    public static final int IP_COLUMNTYPE = Types.VARCHAR;

    public static final String USERNAME_COLUMNNAME = "username";
    public static final int USERNAME_COLUMNTYPE = Types.VARCHAR;

    public static final String USERROLE_COLUMNNAME = "userrole";
    public static final int USERROLE_COLUMNTYPE = Types.VARCHAR;

    public static final String LOGTIME_COLUMNNAME = "logtime";
    public static final int LOGTIME_COLUMNTYPE = Types.TIMESTAMP;

    private static FSRecord SC = new FSRecord();

    private FSRecord() {
    }

    public static FSRecord getInstance() {
        return SC;
    }

    /**
     * @param ip       ip地址
     * @param username 用户
     * @param userrole 角色
     * @return 语句
     */
    public Insert createInsert(String ip, String username, String userrole) {
        // The time goes in as a String produced by the default date-time format, not as a Date,
        // even though the column constant is TIMESTAMP.
        String time = FRContext.getDefaultValues().getDateTimeFormat().format(new Date());
        Insert insert = new Insert(new Table(FSRecord.TABLE_NAME));
        // Unlike ErrorRecord there are no null checks, so every column is added whatever its
        // value.
        insert.addColumn(FSRecord.IP_COLUMNNAME, FSRecord.IP_COLUMNTYPE, ip);
        insert.addColumn(FSRecord.USERNAME_COLUMNNAME, FSRecord.USERNAME_COLUMNTYPE, username);
        insert.addColumn(FSRecord.USERROLE_COLUMNNAME, FSRecord.USERROLE_COLUMNTYPE, userrole);
        insert.addColumn(FSRecord.LOGTIME_COLUMNNAME, FSRecord.LOGTIME_COLUMNTYPE, time);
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
