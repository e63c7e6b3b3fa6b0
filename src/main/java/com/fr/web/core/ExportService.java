/*
 * Finds the session's report view, then picks an exporter, a record type, a content type and a
 * file suffix for the format. It builds the download name from the template path and sets the
 * headers before it takes the output stream. The export and its record both happen in one LogUtils
 * call that writes straight to the response.
 */
package com.fr.web.core;

import com.fr.general.DeclareRecordType;
import com.fr.io.exporter.AppExporter;
import com.fr.io.exporter.CPTExporter;
import com.fr.io.exporter.ExcelExporter;
import com.fr.io.exporter.HTMLExporter;
import com.fr.io.exporter.PDFExporter;
import com.fr.io.exporter.PageExcelExporter;
import com.fr.io.exporter.PageToSheetExcelExporter;
import com.fr.io.exporter.WordExporter;
import com.fr.log.LogUtils;
import com.fr.stable.fun.Service;

import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers op=export&format=excel|pdf|word|html|cpt&sessionID=... with the result of the view as
 * a file of the format, exported and recorded through LogUtils. Excel takes extype=page (each
 * sheet's pages joined with page breaks) or extype=sheet (a sheet per page), and sheets=[i,...]
 * (the sheets to write); pdf takes isPrint=true (the print preview's pages). 404 for a view or
 * format that isn't there.
 */
public class ExportService implements Service {

    public String actionOP() {
        return "export";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        SessionIDInfor info = SessionDealWith.getSessionIDInfor(sessionID);
        String format = req.getParameter("format");
        // instanceof is false for null, so an unknown sessionID, a session of another kind and a
        // missing format all get 404 before any header is set.
        if (!(info instanceof ReportSessionIDInfor) || format == null) {
            res.sendError(HttpServletResponse.SC_NOT_FOUND, "No view " + sessionID + " or no format");
            return;
        }
        AppExporter exporter;
        DeclareRecordType type;
        String contentType;
        String suffix;
        // From here the match ignores case: format=PDF takes the pdf branch.
        format = format.toLowerCase();
        if ("excel".equals(format)) {
            String extype = req.getParameter("extype");
            // Any other extype, including none, falls back to ExcelExporter.
            exporter = "page".equals(extype) ? new PageExcelExporter()
                    : "sheet".equals(extype) ? new PageToSheetExcelExporter() : new ExcelExporter();
            type = DeclareRecordType.EXPORT_TYPE_EXCEL;
            contentType = "application/vnd.ms-excel";
            suffix = ".xls";
        } else if ("pdf".equals(format)) {
            // Only the exact text "true" turns on print mode; "TRUE" or a missing parameter gives
            // false.
            exporter = new PDFExporter("true".equals(req.getParameter("isPrint")));
            type = DeclareRecordType.EXPORT_TYPE_PDF;
            contentType = "application/pdf";
            suffix = ".pdf";
        } else if ("word".equals(format)) {
            exporter = new WordExporter();
            type = DeclareRecordType.EXPORT_TYPE_WORD;
            contentType = "application/msword";
            suffix = ".doc";
        } else if ("html".equals(format)) {
            exporter = new HTMLExporter();
            type = DeclareRecordType.EXPORT_TYPE_HTML;
            contentType = "text/html;charset=UTF-8";
            suffix = ".html";
        } else if ("cpt".equals(format)) {
            exporter = new CPTExporter();
            type = DeclareRecordType.EXPORT_TYPE_CPT;
            contentType = "application/xml;charset=UTF-8";
            suffix = ".cpt";
        } else {
            res.sendError(HttpServletResponse.SC_NOT_FOUND, "No export format " + format);
            return;
        }
        // For bookPath "demo/sales report.cpt", the first pattern drops "demo/" and the trailing
        // ".cpt", which leaves "sales report". The second turns each character other than an ASCII
        // letter, digit, underscore, dot or hyphen into "_", which gives "sales_report". So no
        // quote can break the header below.
        String name = ((ReportSessionIDInfor) info).getBookPath().replaceAll("^.*/|\\.cpt$", "").replaceAll("[^\\w.-]", "_");
        res.setContentType(contentType);
        res.setHeader("Content-Disposition", "attachment; filename=\"" + name + suffix + "\"");
        OutputStream out = res.getOutputStream();
        // The repository wraps this request and the view's session at 96 dpi; the exporter writes
        // into out while LogUtils records the export under type.
        LogUtils.exportAndLogRecord(exporter, out, new ReportRepositoryDeal(req, info), type);
        out.flush();
    }
}
