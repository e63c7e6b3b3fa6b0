/*
 * Base for log records keyed by template name, whose table name comes from the concrete subclass.
 * createInsert adds the template name, type, optional parameter text and the current time. It also
 * adds ip, user name and role when the current log session supplies them. getDurationParaMap reads
 * those values from FRLogManager's session, and insertFromMapSource copies a value only when its
 * key is present.
 */
package com.fr.record;

import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.Table;
import com.fr.general.FRLogManager;
import com.fr.general.LogDuaration;
import com.fr.general.Record;
import com.fr.stable.StringUtils;

import java.sql.Types;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public abstract class NTRecord implements Record {

    public static final String TNAME_COLUMNNAME = "tname";
    public static final int TNAME_COLUMNTYPE = Types.VARCHAR;

    public static final String TYPE_COLUMNNAME = "type";
    public static final int TYPE_COLUMNTYPE = Types.TINYINT;

    public static final String PARAM_COLUMNNAME = "param";
    public static final int PARAM_COLUMNTYPE = Types.VARCHAR;

    public static final String LOGTIME_COLUMNNAME = "logtime";
    public static final int LOGTIME_COLUMNTYPE = Types.TIMESTAMP;

    public static final String IP_COLUMNNAME = "ip";
    public static final int IP_COLUMNTYPE = Types.VARCHAR;

    public static final String USERNAME_COLUMNNAME = "username";
    public static final int USERNAME_COLUMNTYPE = Types.VARCHAR;

    public static final String USERROLE_COLUMNNAME = "userrole";
    public static final int USERROLE_COLUMNTYPE = Types.VARCHAR;


    public Insert createInsert(String templateName, short type, String param) {
        // A template name that StringUtils.isBlank rejects yields null; callers must skip it, as
        // DBRecordManager.executeInsert does.
        if (StringUtils.isBlank(templateName)) {
            return null;
        }
        Map durationParameters = getDurationParaMap();
        Insert insert = new Insert(new Table(this.getTableName()));
        insert.addColumn(NTRecord.TNAME_COLUMNNAME, NTRecord.TNAME_COLUMNTYPE, templateName);
        // Boxed as Short for the TINYINT column.
        insert.addColumn(NTRecord.TYPE_COLUMNNAME, NTRecord.TYPE_COLUMNTYPE, new Short(type));
        if (param != null) {
            insert.addColumn(NTRecord.PARAM_COLUMNNAME, NTRecord.PARAM_COLUMNTYPE, param);
        }
        // Session values are optional: a missing key leaves its column out of the insert.
        insertFromMapSource(durationParameters, IP_COLUMNNAME, IP_COLUMNTYPE, insert);
        insertFromMapSource(durationParameters, USERNAME_COLUMNNAME, USERNAME_COLUMNTYPE, insert);
        insertFromMapSource(durationParameters, USERROLE_COLUMNNAME, USERROLE_COLUMNTYPE, insert);
        insert.addColumn(NTRecord.LOGTIME_COLUMNNAME, NTRecord.LOGTIME_COLUMNTYPE, new Date());
        return insert;
    }

    protected Map getDurationParaMap() {

        // Without a session the result is a new empty HashMap, so insertFromMapSource adds
        // nothing; with one, whatever duarationParameters returns is used as is.
        LogDuaration session = FRLogManager.getSession();
        Map durationParameters = new HashMap();
        if (session != null) {
            durationParameters = session.duarationParameters();
        }
        return durationParameters;
    }

    /**
     * 从Map中取出指定名称的值塞进insert中
     *
     * @param durationParameters 一堆属性的键值对
     * @param name               属性名
     * @param type               属性类型
     * @param insert             记录表
     */
    protected void insertFromMapSource(Map durationParameters, String name, int type, Insert insert) {
        // A key present with a null value still adds the column, bound to null.
        if (durationParameters.containsKey(name)) {
            insert.addColumn(name, type, durationParameters.get(name));
        }
    }
}
