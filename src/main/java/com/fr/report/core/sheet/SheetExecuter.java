package com.fr.report.core.sheet;

import com.fr.base.DataModelCreator;
import com.fr.base.SynchronizedLiveDataModelUtils;
import com.fr.base.TableData;
import com.fr.data.TableDataSource;
import com.fr.data.impl.DBTableData;
import com.fr.general.FRLogger;
import com.fr.general.data.DataModel;
import com.fr.report.report.ResultReport;
import com.fr.script.Calculator;
import com.fr.stable.Actor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Computes one sheet of a workbook: first it expands the sheet (execute4Expand), then it makes the
 * result sheet (execute4ECReport). Its calculation knows the data sets' source as the attribute
 * TableDataSource.class; each data set is queried once per execution, with the calculation's
 * parameters, and its rows kept until releaseTableData.
 */
public abstract class SheetExecuter implements DataModelCreator {

    public Calculator calculator;
    protected Map parameterMap;
    /**
     * Rows already queried, by data set name. __us_name2ResultSet fills it and releaseTableData
     * empties it.
     */
    protected Map liveDataModelMap = new HashMap();
    protected int sheetIndex;

    protected SheetExecuter(Map parameterMap) {
        this.parameterMap = parameterMap;
    }

    /**
     * The place of the sheet in its workbook.
     */
    public void setSheetIndex(int sheetIndex) {
        this.sheetIndex = sheetIndex;
    }

    /**
     * Expands the sheet; gives the time it started. An executer that computes its sheet page by
     * page, when the pages are asked for, expands nothing here.
     */
    public long execute4Expand(Actor actor) {
        return System.currentTimeMillis();
    }

    /**
     * The result sheet of the expanded sheet, in the actor's kind; null from an executer that
     * computes its sheet page by page (its result is made another way).
     */
    public ResultReport execute4ECReport(Actor actor, long startTime) {
        return null;
    }

    /**
     * The rows of a SQL data set's query, for the data sets this executer computes (see
     * SynchronizedLiveDataModelUtils.put): the default models.
     */
    public DataModel createDBDataModel(DBTableData tableData, String sql) {
        return SynchronizedLiveDataModelUtils.createDefaultDBDataModel(tableData, sql);
    }

    /**
     * The rows of the data set of the name, queried at the first call; null when the source has no
     * such data set.
     */
    protected DataModel __us_name2ResultSet(String name) {
        DataModel model = (DataModel) liveDataModelMap.get(name);
        // Each name is queried at most once while its model stays here. A name with no data set is
        // never stored, so it is looked up again at every call.
        if (model == null) {
            TableDataSource source = (TableDataSource) calculator.getAttribute(TableDataSource.class);
            TableData tableData = SynchronizedLiveDataModelUtils.getSourceTableData(source, name);
            if (tableData == null) {
                return null;
            }
            // The rows come from this calculation, so they follow its parameters as they were at
            // the first call.
            model = tableData.createDataModel(calculator);
            liveDataModelMap.put(name, model);
        }
        return model;
    }

    /**
     * Frees the rows of the data sets queried, but those of shared data sets, which the cache of
     * query results frees.
     */
    public void releaseTableData() {
        // The calculation may never have been set. The source is then null rather than a
        // NullPointerException being thrown here.
        TableDataSource source = calculator == null ? null : (TableDataSource) calculator.getAttribute(TableDataSource.class);
        for (Iterator it = liveDataModelMap.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            TableData tableData = SynchronizedLiveDataModelUtils.getSourceTableData(source, String.valueOf(entry.getKey()));
            // A skipped shared model is still dropped from the map by the clear below.
            if (tableData instanceof DBTableData && ((DBTableData) tableData).isShare()) {
                continue;
            }
            // A model that fails to release is logged and the loop goes on, so the other models
            // are still released.
            try {
                ((DataModel) entry.getValue()).release();
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
        // After this, asking for a name queries its data set again.
        liveDataModelMap.clear();
    }
}
