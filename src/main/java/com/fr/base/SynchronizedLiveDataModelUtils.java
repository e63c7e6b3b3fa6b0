package com.fr.base;

import com.fr.data.TableDataSource;
import com.fr.data.impl.DBTableData;
import com.fr.file.CacheManager;
import com.fr.general.data.DataModel;

/**
 * Where the rows of SQL data sets are made: by the sheet executer that the current thread runs
 * (when it has put itself here), else by the default models.
 */
public class SynchronizedLiveDataModelUtils {

    /**
     * The attribute of a calculation under which its executer keeps the rows of the data sets it
     * has queried, by data set name.
     */
    public static final String CUR_LIVE_RS = "CUR_LIVE_RS";

    /**
     * Per thread, so sheets computed on other threads do not see this thread's executer.
     */
    private static final ThreadLocal<DataModelCreator> SHEET_EXECUTER = new ThreadLocal<DataModelCreator>();

    private SynchronizedLiveDataModelUtils() {
    }

    /**
     * Makes the executer the one that the current thread's SQL data sets ask for their rows.
     */
    public static void put(DataModelCreator executer) {
        // Stays set until replaced; put(null) clears it. A pooled thread keeps its last executer
        // until then.
        SHEET_EXECUTER.set(executer);
    }

    public static DataModelCreator getSheetExecuter() {
        // null when this thread has put none.
        return SHEET_EXECUTER.get();
    }

    /**
     * The rows of the query: in memory, or on disk past the data set's maximum row count in memory;
     * those of a shared data set from the cache of query results (CacheManager, cache.xml).
     */
    public static DataModel createDefaultDBDataModel(DBTableData tableData, String sql) {
        // Both ways give the data set's maximum in-memory row count as the limit.
        if (tableData.isShare()) {
            return CacheManager.getInstance().get(tableData.getDatabase(), sql, tableData.getMaxMemRowCount());
        }
        return DBTableData.createCacheableDBResultSet(tableData.getDatabase(), sql, tableData.getMaxMemRowCount());
    }

    /**
     * The data set of the name in the source; null when there is none.
     */
    public static TableData getSourceTableData(TableDataSource source, String name) {
        // A null source or name gives null without asking the source.
        return source == null || name == null ? null : source.getTableData(name);
    }
}
