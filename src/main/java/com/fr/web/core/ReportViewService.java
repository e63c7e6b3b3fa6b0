package com.fr.web.core;

import com.fr.base.ExcelUtils;
import com.fr.data.DataUtils;
import com.fr.data.TableDataSource;
import com.fr.general.FRLogManager;
import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;
import com.fr.general.GeneralUtils;
import com.fr.general.web.ParameterConsts;
import com.fr.json.JSONObject;
import com.fr.main.impl.WorkBook;
import com.fr.page.PageSetProvider;
import com.fr.page.ReportPageProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.WriteCellElement;
import com.fr.report.core.ReportUtils;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.report.ResultReport;
import com.fr.script.Calculator;
import com.fr.stable.Actor;
import com.fr.stable.ColumnRow;
import com.fr.stable.Constants;
import com.fr.stable.fun.Service;
import com.fr.stable.xml.XMLTools;
import com.fr.web.Browser;
import com.fr.web.RTypeService;
import com.fr.web.output.html.HTMLOutlet;
import com.fr.web.utils.WebUtils;
import com.fr.write.DBWritable;
import com.fr.write.WriteException;

import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The report view in the browser. ?reportlet=x.cpt opens the template of the environment's
 * reportlets in a new view (session) of the actor of the op, computed with the other request
 * parameters, and the actor writes the page shell. The shell asks, with op=fr_view and the
 * sessionID, for cmd=loading (the script of the view: RTypeService's loading data and the
 * actor's script), then for cmd=content, a page of a sheet (reportIndex, from 0; pn, from 1) as
 * {"html", "pageNumber", "totalPage", "reportIndex"}; cmd=write_cell sets the value of a cell
 * that can be filled in (cr, value) in the view's result; cmd=append_row appends a row after the
 * block of the cell at cr (one that expands down) and cmd=delete_row deletes it, in a sheet of a
 * write result ({"success"}, and the "message" of a failure).
 */
public class ReportViewService implements Service {

    /**
     * Request parameters named in ParameterConsts.ALL are kept out of the template's parameters.
     */
    private static final List<String> SYSTEM_PARAMETERS = Arrays.asList(ParameterConsts.ALL);

    public String actionOP() {
        return "fr_view";
    }

    /**
     * Opens the template in a view of the actor; a template that isn't there gets 404.
     */
    public static void dealWithReportlet(HttpServletRequest req, HttpServletResponse res, String reportlet, Actor actor) throws Exception {
        // The path is read under the environment's reportlets folder.
        InputStream in = GeneralContext.getEnvProvider().readBean(reportlet, "reportlets");
        if (in == null) {
            res.sendError(HttpServletResponse.SC_NOT_FOUND, "No template " + reportlet);
            return;
        }
        WorkBook book = new WorkBook();
        try {
            XMLTools.readInputStreamXML(book, in);
        } finally {
            in.close();
        }
        Map<String, Object> parameters = new HashMap<String, Object>();
        // Every other request parameter becomes a template parameter. getParameter gives only the
        // first value of a repeated name.
        for (Enumeration names = req.getParameterNames(); names.hasMoreElements(); ) {
            String name = (String) names.nextElement();
            if (!SYSTEM_PARAMETERS.contains(name)) {
                parameters.put(name, req.getParameter(name));
            }
        }
        // The view is registered before the shell is written, so the shell's later requests
        // carrying this sessionID find it.
        ReportSessionIDInfor session = new ReportSessionIDInfor(SessionDealWith.generateSessionID(), reportlet, book, actor, parameters);
        session.setVisitor(req.getRemoteAddr(), Browser.resolve(req).getBrowser());
        SessionDealWith.registerSessionIDInfor(session);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("sessionID", session.getSessionID());
        map.put("servletURL", DataUtils.createServletURL(req));
        actor.flushHtml(req, res, map, session);
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        SessionIDInfor info = SessionDealWith.getSessionIDInfor(sessionID);
        // No session, or a session of another kind, gives 404.
        if (!(info instanceof ReportSessionIDInfor)) {
            res.sendError(HttpServletResponse.SC_NOT_FOUND, "No view " + sessionID);
            return;
        }
        ReportSessionIDInfor session = (ReportSessionIDInfor) info;
        String cmd = req.getParameter("cmd");
        if ("loading".equals(cmd)) {
            res.setContentType("application/javascript;charset=UTF-8");
            // __pi__ is true unless it is the text "false" in any case; a missing __pi__ counts as
            // true.
            RTypeService.dealWithLoading(new ReportRepositoryDeal(req, session), WebUtils.createPrintWriter(res),
                    session.getActor(), !"false".equalsIgnoreCase(req.getParameter("__pi__")));
        } else if ("content".equals(cmd)) {
            writeJSON(res, content(req, session, intParameter(req, "reportIndex", 0), intParameter(req, "pn", 1)));
        } else if ("write_cell".equals(cmd)) {
            writeJSON(res, new JSONObject().put("success", writeCell(session, intParameter(req, "reportIndex", 0),
                    req.getParameter("cr"), req.getParameter("value"))));
        } else if ("append_row".equals(cmd) || "delete_row".equals(cmd)) {
            // Both commands share one handler, and the cmd picks append or delete.
            writeJSON(res, changeRows(session, intParameter(req, "reportIndex", 0), req.getParameter("cr"), "append_row".equals(cmd)));
        } else {
            res.sendError(HttpServletResponse.SC_NOT_FOUND, "No cmd " + cmd);
        }
    }

    // A layer report's pages are computed here, in the execution of its template declared anew.
    private static JSONObject content(HttpServletRequest req, ReportSessionIDInfor session, int reportIndex, int pageNumber) {
        // Only templates with a layer report declare an execution here. The end is declared in
        // finally, so each start has its end even when paging throws.
        boolean layer = ReportUtils.hasLayerReport4Template(session.getContextBook());
        if (layer) {
            FRLogManager.declareExecuteStart(session.getBookPath(), FRLogger.createParamString(session.getParameterMap4Execute()),
                    session.getActor().getRecordType());
        }
        try {
            PageSetProvider pages = session.getReportPageSet(reportIndex);
            // totalPage is returned even when the requested page is out of range.
            JSONObject jo = new JSONObject().put("reportIndex", reportIndex).put("pageNumber", pageNumber).put("totalPage", pages.size());
            // A pn outside 1..totalPage gives empty html, not an error. For example, pn=0, or pn=5
            // with 4 pages.
            if (pageNumber < 1 || pageNumber > pages.size()) {
                return jo.put("html", "");
            }
            // pn counts from 1 and getPage from 0, so pn=3 reads index 2. The page and the
            // repository both use 96 dpi.
            ReportPageProvider page = pages.getPage(pageNumber - 1).deriveResolution(96);
            return jo.put("html", HTMLOutlet.pageHTML(page, new ReportRepositoryDeal(req, session, 96), reportIndex));
        } finally {
            if (layer) {
                FRLogManager.declareExecuteEnd();
            }
        }
    }

    /**
     * Sets the value of the result cell at cr, when it can be filled in (has a widget); a write
     * cell keeps the value it had first as its original value. A text that reads as a number is
     * written as that number, as the Excel upload reads it.
     */
    private static boolean writeCell(ReportSessionIDInfor session, int reportIndex, String cr, String text) {
        // The text is converted before the cell is checked. A text objectToNumber can't read as a
        // number is written as text.
        Number number = GeneralUtils.objectToNumber(text, true);
        Object value = number == null ? text : ExcelUtils.number(number.doubleValue());
        ResultReport report = session.getWorkBook2Show().getResultReport(reportIndex);
        // Only grid sheets have cells; any other sheet, or a missing cr, is refused.
        if (!(report instanceof ElementCase) || cr == null) {
            return false;
        }
        ColumnRow place = ColumnRow.valueOf(cr);
        CellElement cell = ((ElementCase) report).getCellElement(place.column, place.row);
        // The original value is saved only while it still is INIT_NULL, so later writes keep the
        // value the cell had first.
        if (cell instanceof WriteCellElement && ((WriteCellElement) cell).getWidget() != null) {
            WriteCellElement writeCell = (WriteCellElement) cell;
            if (writeCell.getOriValue() == Constants.INIT_NULL) {
                writeCell.setOriValue(writeCell.getValue());
            }
        } else if (!(cell instanceof TemplateCellElement) || ((TemplateCellElement) cell).getWidget() == null) {
            return false;
        }
        cell.setValue(value);
        // A write cell with a present shows the present's value of its new value.
        if (cell instanceof WriteCellElement && ((WriteCellElement) cell).getPresent() != null) {
            // The present's value is computed with the template's data sets available to the
            // calculator.
            Calculator calculator = Calculator.createCalculator();
            calculator.setAttribute(TableDataSource.class, session.getTableDataSource());
            ((WriteCellElement) cell).setPresentValue(((WriteCellElement) cell).getPresent().present(value, calculator));
        }
        return true;
    }

    /**
     * Appends a row after the block of the cell at cr, or deletes the block, in a sheet of the
     * result that is written to.
     */
    private static JSONObject changeRows(ReportSessionIDInfor session, int reportIndex, String cr, boolean append) {
        ResultReport report = session.getWorkBook2Show().getResultReport(reportIndex);
        // Only sheets that are DBWritable take row changes; others get success false with a
        // message.
        if (!(report instanceof DBWritable) || cr == null) {
            return new JSONObject().put("success", false).put("message", "No rows to change at " + cr);
        }
        try {
            if (append) {
                ((DBWritable) report).simpleAppendData(ColumnRow.valueOf(cr), false, 1, false, false);
            } else {
                ((DBWritable) report).deleteData(ColumnRow.valueOf(cr));
            }
            return new JSONObject().put("success", true);
        } catch (WriteException e) {
            return new JSONObject().put("success", false).put("message", e.getMessage());
        }
    }

    private static int intParameter(HttpServletRequest req, String name, int defaultValue) {
        String value = req.getParameter(name);
        // An empty or non-numeric value throws NumberFormatException, which the servlet answers
        // with 500.
        return value == null ? defaultValue : Integer.parseInt(value);
    }

    private static void writeJSON(HttpServletResponse res, JSONObject jo) throws Exception {
        // The content type is set before the writer is made; a charset set after getWriter would
        // no longer apply.
        res.setContentType("application/json;charset=UTF-8");
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.write(jo.toString());
        writer.flush();
    }
}
