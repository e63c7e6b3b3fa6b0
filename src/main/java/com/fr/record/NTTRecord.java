/*
 * Extends the template record insert with execution time, SQL text and memory taken from an
 * ExecuteInfo, plus the browser taken from the log session.
 */
package com.fr.record;

import com.fr.data.core.db.dml.Insert;
import com.fr.general.ExecuteInfo;

import java.sql.Types;
import java.util.Map;

public abstract class NTTRecord extends NTRecord {
    public static final String TIME_COLUMNNAME = "time";
    public static final int TIME_COLUMNTYPE = Types.INTEGER;

    public static final String SQL_COLUMNNAME = "sql";
    public static final int SQL_COLUMNTYPE = Types.VARCHAR;

    public static final String BROWSER_COLUMNNAME = "browser";
    public static final int BROWSER_COLUMNTYPE = Types.VARCHAR;

    public static final String MEMORY_COLUMNNAME = "memory";
    public static final int MEMORY_COLUMNTYPE = Types.NUMERIC;

    public Insert createInsert(String templateName, short type, ExecuteInfo executeInfo) {
        // executeInfo is dereferenced before the base method runs, so it must be non-null even
        // when the name is blank; a null result from the base is returned unchanged.
        Insert insert = super.createInsert(templateName, type, executeInfo.getParameterMapString());
        if (insert != null) {
            // The execute time is boxed as Long for the INTEGER column.
            insert.addColumn(NTTRecord.TIME_COLUMNNAME, NTTRecord.TIME_COLUMNTYPE, new Long(executeInfo.getExecuteTime()));
            insert.addColumn(NTTRecord.SQL_COLUMNNAME, NTTRecord.SQL_COLUMNTYPE, executeInfo.getSqlInfo());
            insert.addColumn(NTTRecord.MEMORY_COLUMNNAME, NTTRecord.MEMORY_COLUMNTYPE, executeInfo.getMemory());
            // Reads the session map a second time to pick up browser, which the base class does
            // not copy.
            Map durationParameters = this.getDurationParaMap();
            insertFromMapSource(durationParameters, BROWSER_COLUMNNAME, BROWSER_COLUMNTYPE, insert);
        }
        return insert;
    }
}
