package com.fr.write;

import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.ColumnRowRange;

import java.awt.Rectangle;
import java.util.List;

/**
 * Row-level write operations on a report: appending, deleting and restoring data rows, plus the
 * column-row bookkeeping they rely on. Append and delete failures are reported as WriteException.
 */
public interface DBWritable {

    /**
     * simpleAppendData
     * @param cr
     * @param isNoneCurrent
     * @param count
     * @param everyPageReset
     * @param isCurrentSearch
     */
    public AppendRowData simpleAppendData(ColumnRow cr, boolean isNoneCurrent, int count, boolean everyPageReset, boolean isCurrentSearch) throws WriteException;

    /**
     * appendData
     * @param cr
     * @param isNoneCurrent
     * @param count
     * @param everyPageReset
     * @throws WriteException
     */
    public AppendRowData appendData(ColumnRow cr, boolean isNoneCurrent, int count, boolean everyPageReset) throws WriteException;

    /**
     * deleteData
     * @param cr
     * @throws WriteException
     */
    public Rectangle deleteData(ColumnRow cr) throws WriteException;

    /**
     * undeleteData
     * @param cr
     * @throws WriteException
     */
    public void unDeleteData(ColumnRow cr) throws WriteException;

    /**
     * simpleDeleteData
     * @param cr
     * @throws WriteException
     */
    public void simpleDeleteData(ColumnRow cr) throws WriteException;

    /**
     * getExtendedColumnRowList
     * @param clineList
     * @param changedCR
     * @return
     */
    public List getExtendedColumnRowList(ColumnRow[] clineList, ColumnRow changedCR);
    
    
    /**
     * Callback for setCurrentColumnRow. run may throw any Exception, and setCurrentColumnRow
     * declares Exception too, so a failure inside the callback reaches its caller.
     */
    interface Action {
        
        void run(int pageNumber, Calculator calculator, int page) throws Exception;
        
        boolean isDynamic();
    }

    /**
     * 设置当前列行号
     * @param lineList
     * @param currentPageNumber
     */
    public int setCurrentColumnRow(ColumnRow[] lineList, ColumnRow currentPageNumber, Calculator c, Action action, int pageIndex) throws Exception;

    /**
     * Resolves the range relative to clineForRun. The result type is left as Object.
     */
    public Object resolveColumnRowRange(ColumnRowRange columnRowRange,
            ColumnRow clineForRun);
    
    
    /**
     * Restores stashed data regions, extended cells, styles and condition attributes from their
     * JSON form.
     */
    void importStashData(JSONObject dataRegion, JSONArray extendDataRegion, JSONArray extendCellsStyle,
            JSONArray uselessColumnRow, JSONObject conditionAttributes);
}
