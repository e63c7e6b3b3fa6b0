/*
 * Implements RecordManager by discarding everything. Each record method has an empty body, so the
 * error, export, print, execute, schedule and ip/user/role details passed in are dropped.
 */
package com.fr.general;

/**
 * 不记录任何统计信息的空实现.
 */
public class NoRecordManager implements RecordManager {

  @Override
  public void recordErrorInfo(String templateName, short errorType, String sinfo, String msg, String trace) {

  }

  @Override
  public void recordExportInfo(String templateName, String parameterMapString, DeclareRecordType exportType, long exportTime, String sqlInfo) {

  }

  @Override
  public void recordPrintInfo(String templateName, String parameterMapString, DeclareRecordType printType) {

  }

  /**
   * isOK answers false, even though every record call above returns without doing anything.
   */
  @Override
  public boolean isOK() {
    return false;
  }

  @Override
  public void recordAccessNoExecuteInfo(String templateName, DeclareRecordType type, ExecuteInfo executeInfo) throws Exception {

  }

  @Override
  public void recordExecuteInfo(String templateName, DeclareRecordType type, ExecuteInfo info) throws Exception {

  }

  @Override
  public void recordScheduleInfo(String templateName, short errorType, String sinfo, String msg, String trace, String detailMsg) throws Exception {

  }

  @Override
  public void recordFSInfo(String ip, String username, String userrole) throws Exception {

  }

}
