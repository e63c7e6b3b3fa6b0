package com.fr.general;

/**
 * Writes the statistics records of the server: errors, schedule errors, platform logins,
 * template executions, exports and prints.
 */
public interface RecordManager {

    /**
     * From FRLogManager.recordError, errorType is a DeclareRecordType mark and sinfo the queries
     * one per line, or null. isOK false: records cannot be written.
     */
    void recordErrorInfo(String templateName, short errorType, String sinfo, String msg, String trace) throws Exception;

    void recordExportInfo(String templateName, String parameterMapString, DeclareRecordType exportType, long exportTime, String sqlInfo) throws Exception;

    void recordPrintInfo(String templateName, String parameterMapString, DeclareRecordType printType) throws Exception;

    /**
     * False when records cannot be written.
     */
    boolean isOK();

    void recordAccessNoExecuteInfo(String templateName, DeclareRecordType type, ExecuteInfo executeInfo) throws Exception;

    void recordExecuteInfo(String templateName, DeclareRecordType type, ExecuteInfo info) throws Exception;

    void recordScheduleInfo(String templateName, short errorType, String sinfo, String msg, String trace, String detailMsg) throws Exception;

    void recordFSInfo(String ip, String username, String userrole) throws Exception;
}
