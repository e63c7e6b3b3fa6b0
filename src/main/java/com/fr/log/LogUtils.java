/*
 * Wraps report execution and export with logging and performance recording. executeAndLogRecord
 * times the template run, estimates memory from the cell counts of element-case sheets, and
 * records the run only if the actor allows it. exportAndLogRecord reads an optional sheet list
 * from the request, picks an export call by exporter type, times it, and records performance and,
 * when configuration enables it, an export log entry. Both bracket their work with FRLogManager
 * start/end declarations, with the end call in finally, and rethrow failures wrapped by
 * createLogPackedException. The record-manager writers catch any Throwable and log two warnings
 * instead of propagating it.
 */
package com.fr.log;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.general.DeclareRecordType;
import com.fr.general.ExecuteInfo;
import com.fr.general.FRLogManager;
import com.fr.general.FRLogger;
import com.fr.general.Inter;
import com.fr.general.LogDuaration;
import com.fr.io.exporter.AppExporter;
import com.fr.io.exporter.CPTExporter;
import com.fr.io.exporter.ExcelExporter;
import com.fr.io.exporter.HTMLExporter;
import com.fr.io.exporter.PDFExporter;
import com.fr.io.exporter.WordExporter;
import com.fr.json.JSONArray;
import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetProvider;
import com.fr.performance.EnginePerformanceManager;
import com.fr.performance.PerformanceManager;
import com.fr.performance.info.IExportInfo;
import com.fr.report.report.ECReport;
import com.fr.stable.Actor;
import com.fr.web.RepositoryHelper;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;
import com.fr.write.WriteHTMLExporterProvider;

import java.io.OutputStream;
import java.util.Map;
import java.util.logging.Level;

/**
 * 日志记录工具
 */
public class LogUtils {

    /**
     * @param tpl 要执行的模板
     * @param actor report任务
     * @return 模版运行的结果
     */
    public static ResultWorkBook executeAndLogRecord(TemplateWorkBook tpl, String reportPath, Map paramMap, Actor actor) {
        // A null template returns before the start declaration, so no end declaration is needed
        // for it.
        if (tpl == null) {
            return null;
        }

        String parameterMapString = FRLogger.createParamString(paramMap);
        // Declared before the try so that the finally's declareExecuteEnd always pairs with it; a
        // null actor fails here, before execution.
        FRLogManager.declareExecuteStart(reportPath, parameterMapString, actor.getRecordType());
        try {
            long start_time = System.currentTimeMillis();

            // Only the execute call falls between the two timestamps, so the recorded time
            // excludes the recording work that follows.
            ResultWorkBook wb = tpl.execute(paramMap, actor);
            long end_time = System.currentTimeMillis();
            long executeTime = end_time - start_time;

            performanceRecord(wb, executeTime);

            // The declared SQL content is read while the execute declaration is still open, before
            // finally ends it.
            ExecuteInfo executeInfo = new ExecuteInfo(parameterMapString, executeTime, FRLogManager.getDeclareSQLContent(),
                    calResultWorkBookMemory(wb));

            recordExecuteInfoWithCondition(reportPath, actor, executeInfo);
            return wb;
        } catch (Exception e) {
            // Failures from execution and from recording alike are wrapped and rethrown, and the
            // end declaration still runs.
            throw FRLogManager.createLogPackedException(e);
        } finally {
            FRLogManager.declareExecuteEnd();
        }
    }

    private static void performanceRecord(ResultWorkBook wb, long time) {
        recordMemory(wb);
        PerformanceManager.getRecorder().recordCalculateTime(time);
    }

    private static void recordMemory(ResultWorkBook wb) {
        // Only element-case sheets are counted; other sheet kinds record nothing.
        for (int i = 0 ; i < wb.getReportCount(); i++) {
            if (wb.isElementCaseBook(i)) {
                ECReport ecReport = wb.getElementCaseReport(i);
                String reportName = ecReport.getBook().getReportName(i);
                long memory = calSingleSheetMemory(ecReport);
                PerformanceManager.getRecorder().recordReportMemory(reportName, memory);
            }
        }
    }

    private static long calSingleSheetMemory(ECReport ecReport) {
        int rowCount = ecReport.getRowCount();
        int columnCount = ecReport.getColumnCount();
        // Estimates 200 per cell: 100 rows by 10 columns gives 200,000. Casting to long before
        // multiplying avoids int overflow, since 100,000 by 1,000 by 200 is 20,000,000,000.
        return ((long) rowCount * columnCount * 200);
    }

    private static long calResultWorkBookMemory(ResultWorkBook wb) {
        long totalMemory = 0;
        // Sums the same per-sheet estimate as recordMemory, giving one total for ExecuteInfo.
        for (int i = 0; i < wb.getReportCount(); i++) {
            if (wb.isElementCaseBook(i)) {
                ECReport ecReport = wb.getElementCaseReport(i);
                totalMemory += calSingleSheetMemory(ecReport);
            }
        }
        return totalMemory;
    }

    /**
     * 由actor决定是否记录日志
     */
    public static void recordExecuteInfoWithCondition(String tplPath, Actor actor, ExecuteInfo executeInfo) {
        // When the actor says not to record, nothing is written to the record manager.
        if(!actor.shouldRecord()) {
        	return;
        }
        recordExecuteInfo(tplPath, actor.getRecordType(), executeInfo);
    }


    /**
     * 记录最终导出操作
     */
    public static void exportAndLogRecord(AppExporter exporter, OutputStream out, final ReportRepositoryDeal repo,
                                          DeclareRecordType exportType) throws Exception {

        // The cast assumes the repository's session is a ReportSessionIDInfor; a missing exporter,
        // session or stream returns quietly with no export declared.
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) RepositoryHelper.getSessionIDInfor(repo);
        if (exporter == null || sessionIDInfor == null || out == null) {
            return;
        }
        exportAndLogRecord(exporter, out, repo, exportType, sessionIDInfor, sessionIDInfor.getBookPath(), sessionIDInfor.getWorkBook2Show(), sessionIDInfor.getPrintPreviewPageSet4Traversing());
    }

    /**
     * 记录最终导出操作
     */
    public static void exportAndLogRecord(AppExporter exporter, OutputStream out, final ReportRepositoryDeal repo,
                                          DeclareRecordType exportType, LogDuaration sessionIDInfor, String bookPath, ResultWorkBook book, PageSetProvider pageSet) throws Exception {
        // The session is set first so the declarations that follow belong to it; the cast below
        // requires the LogDuaration argument to be a SessionIDInfor.
        FRLogManager.setSession(sessionIDInfor);
        String parameterMapString = FRLogger.createParamString(((SessionIDInfor) sessionIDInfor).getParameterMap4Execute4Consisent());

        FRLogManager.declareExportStart(bookPath, parameterMapString, exportType);

        try {
            // The sheets parameter is read as a JSON array of ints, so "[0,2]" gives {0, 2}; when
            // absent, sheets stays null. Only the Excel branch uses it.
            String sheetStr = WebUtils.getHTTPRequestParameter(repo.getHttpServletRequest(), "sheets");
            int[] sheets = null;
            if (sheetStr != null) {
                JSONArray ja = new JSONArray(sheetStr);
                sheets = new int[ja.length()];
                for (int i = 0; i < ja.length(); i++) {
                    sheets[i] = ja.getInt(i);
                }
            }
            long start_time = System.currentTimeMillis();

            // The first matching instanceof wins, so an exporter fitting several types takes the
            // earliest branch; any type not listed exports the page set.
            if (exporter instanceof ExcelExporter) {
                ((ExcelExporter) exporter).export(out, book, true, sheets);
            } else if (exporter instanceof HTMLExporter) {
                ((HTMLExporter) exporter).export(out, repo);
            } else if (exporter instanceof WriteHTMLExporterProvider) {
                ((WriteHTMLExporterProvider) exporter).export(out, repo);
            } else if (exporter instanceof CPTExporter) {
                exporter.export(out, book);
            } else if (exporter instanceof PDFExporter) {
                // In print mode the PDF is built from the paginated page set, otherwise from the
                // whole result book.
                if (((PDFExporter) exporter).isPrint()) {
                    exporter.export(out, pageSet);
                } else {
                    exporter.export(out, book);
                }
            } else if (exporter instanceof WordExporter) {
                exporter.export(out, book);
            } else {
                exporter.export(out, pageSet);
            }
            long end_time = System.currentTimeMillis();
            long export_time = end_time - start_time;

            // The performance recorder always gets export info; the log entry further down depends
            // on configuration.
            recordExportInfo(exporter, book, export_time, exportType);

            // 输出计时信息
            FRContext.getLogger().info(
                    Inter.getLocText(new String[]{"Finish_Export",
                            "INFO-Time_Taken", "Milliseconds"}, new String[]{
                            "\t", ":" + (end_time - start_time)}));

            // Export log entries are written only when export recording is enabled in the log
            // configuration.
            if (ConfigManager.getInstance().getLogConfig().isRecordExp()) {
                recordExportInfo(bookPath, parameterMapString, exportType, export_time, FRLogManager.getDeclareSQLContent());
            }

        } catch (Exception e) {
            throw FRLogManager.createLogPackedException(e);
        } finally {
            FRLogManager.declareExportEnd();
        }
    }

    private static void recordExportInfo(AppExporter exporter, ResultWorkBook book, long export_time, DeclareRecordType exportType) {
        // Memory here comes from the engine's estimator for this exporter and book, not from the
        // cell-count formula used for execution.
        long estimateMemory = EnginePerformanceManager.getMemoryEstimation().estimateMemory(exporter, book);
        IExportInfo exportInfo = PerformanceManager.getInfoFactory().createExportInfo();
        exportInfo.setExportTime(export_time);
        exportInfo.setMemory(estimateMemory);
        exportInfo.setType(exportType.getTypeString());
        PerformanceManager.getRecorder().recordExportInfo(exportInfo);
    }

    private static void recordExecuteInfo(String templateName, DeclareRecordType type, ExecuteInfo executeInfo) {
        try {
            // Catching Throwable keeps a failing record manager from aborting execution; the error
            // is logged with its stack, then a fixed notice.
            FRContext.getLogger().getRecordManager().recordExecuteInfo(templateName, type, executeInfo);
        } catch (Throwable e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            FRContext.getLogger().log(Level.WARNING, "RecordManager error. Record is close.");
        }

    }

	public static void recordAccessNoExecuteInfo(String templateName, DeclareRecordType type, ExecuteInfo executeInfo) {
		// Page-access records are written only when that option is enabled in the log
		// configuration.
		if(!ConfigManager.getInstance().getLogConfig().isRecordExe4page()) {
			return;
		}
		try {
			FRContext.getLogger().getRecordManager().recordAccessNoExecuteInfo(templateName, type, executeInfo);
		} catch (Throwable e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			FRContext.getLogger().log(Level.WARNING, "RecordManager error. Record is close.");
		}
	}
    
    /**
     *
     * @param templateName 模板名称
     * @param parameterMapString 参数map字符串
     * @param exportType 一般为导出类型
     * @param exportTime 导出用的时间
     * @param sqlInfo SQL信息
     */
    public static void recordExportInfo(String templateName, String parameterMapString, DeclareRecordType exportType, long exportTime, String sqlInfo) {
        // Failures are logged as warnings and not rethrown, so a broken record manager cannot fail
        // an export.
        try {
            FRContext.getLogger().getRecordManager().recordExportInfo(templateName, parameterMapString, exportType, exportTime, sqlInfo);
        } catch (Throwable e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            FRContext.getLogger().log(Level.WARNING, "RecordManager error. Record is close.");
        }

    }

    public static void recordPrintInfo(String templateName, Map parameterMap, DeclareRecordType printType, ReportSessionIDInfor session, String sqlInfo) {
        //如果不记录打印日志
        if (!ConfigManager.getInstance().getLogConfig().isRecordPrt()) {
            return;
        }
        try {
            // The session is set before recording so the print entry is tied to it.
            FRLogManager.setSession(session);

            FRContext.getLogger().getRecordManager().recordPrintInfo(templateName, FRLogger.createParamString(parameterMap),
                    printType);
        } catch (Throwable e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            FRContext.getLogger().log(Level.WARNING, "RecordManager error. Record is close.");
        }

    }


}
