package com.fr.write.web.excel;

import com.fr.io.importer.ExcelReportImporter;
import com.fr.io.importer.WriteExcelImportException;
import com.fr.json.JSONObject;
import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.stable.fun.Service;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * op=fr_excel_upload&sessionID=...: an Excel file uploaded (multipart/form-data; fileIndex picks
 * one of several files, the first by default) into the write report of the view: the file is
 * read into a workbook (WebExcelUtils) and its data put into the cells of the view's write result
 * that can be filled in (ExcelReportImporter.importExcel2Book), rows appended where the report
 * expands. Answers {"success": true}, or 400 and {"error": ...}: "typewrong" for a file without
 * a content type or of a kind that isn't read, else why the data can't be put in. A session
 * that isn't a write view gets 404.
 */
public class ExcelUploadService implements Service {

    public String actionOP() {
        return "fr_excel_upload";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        SessionIDInfor info = SessionDealWith.getSessionIDInfor(sessionID);
        // An unknown session ID and a session that is not a report session both leave this null,
        // which ends in the 404 below.
        ReportSessionIDInfor session = info instanceof ReportSessionIDInfor ? (ReportSessionIDInfor) info : null;
        ResultWorkBook result = session == null ? null : session.getWorkBook2Show();
        if (!(result instanceof WriteWorkBook)) {
            res.sendError(HttpServletResponse.SC_NOT_FOUND, "No write view " + sessionID);
            return;
        }
        String error = null;
        try {
            TemplateWorkBook excel = WebExcelUtils.dealWithUploadExcel(req, res, new HashMap());
            if (excel == null) {
                // A null workbook takes the same 400 path as a failed import, with "typewrong" as
                // the error.
                throw new WriteExcelImportException("typewrong");
            }
            // The lock on the session keeps two uploads into the same view from writing into its
            // workbook at the same time.
            synchronized (session) {
                ExcelReportImporter.importExcel2Book((WriteWorkBook) result, session.getTableDataSource(), excel, session.getParameterMap4Execute());
            }
        } catch (WebExcelUtils.ExcelUploadException e) {
            error = e.getMessage();
        } catch (WriteExcelImportException e) {
            error = e.getMessage();
        }
        JSONObject jo = error == null ? new JSONObject().put("success", true) : new JSONObject().put("error", error);
        // The status is set before the body is written, because once the response is committed the
        // status can no longer change.
        if (error != null) {
            res.setStatus(HttpServletResponse.SC_BAD_REQUEST);
        }
        res.setContentType("application/json;charset=UTF-8");
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.write(jo.toString());
        writer.flush();
    }
}
