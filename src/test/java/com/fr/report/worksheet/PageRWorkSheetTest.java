/*
 * Executes worksheets with the page actor under fit parameters and checks the sizes after fitting;
 * it also runs form grids whose size comes from a named widget. The form tests share a stub
 * provider whose widget and grid are linked by the name report0. The grid is executed into a
 * session, its result is cached there, and its first page is written as HTML and as JSON.
 */
package com.fr.report.worksheet;

import com.fr.base.ModuleContext;
import com.fr.base.TableData;
import com.fr.form.FormElementCaseProvider;
import com.fr.form.FormProvider;
import com.fr.form.ui.Label;
import com.fr.form.ui.Widget;
import com.fr.general.FArray;
import com.fr.json.JSONObject;
import com.fr.page.PageSetProvider;
import com.fr.main.impl.WorkBook;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.report.ECReport;
import com.fr.report.stable.ReportSettings;
import com.fr.script.Calculator;
import com.fr.stable.ActorFactory;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.unit.FU;
import com.fr.web.TestRequest;
import com.fr.web.core.WidgetSessionIDInfor;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Computed sheets fitted to the paper, and the grids of forms to their widgets.
 */
public class PageRWorkSheetTest {

    // Four columns of 100 px and a row of 20 px.
    private static void fill(WorkSheet sheet) {
        for (int c = 0; c < 4; c++) {
            DefaultTemplateCellElement cell = new DefaultTemplateCellElement(c, 0);
            cell.setValue("c" + c);
            sheet.addCellElement(cell);
            // 100 px at 96 dpi per column, so the four columns add up to the 400 px against which
            // the paper is scaled.
            sheet.setColumnWidth(c, FU.valueOfPix(100, 96));
        }
        sheet.setRowHeight(0, FU.valueOfPix(20, 96));
    }

    /**
     * Runs a one-sheet workbook of the filled sheet with __fit__ on and the given paper size as
     * text, and returns the first report of the result.
     */
    private static ECReport fit(String paperWidth, String paperHeight) {
        WorkSheet sheet = new WorkSheet();
        fill(sheet);
        Map<String, Object> p = new HashMap<String, Object>();
        p.put("__fit__", "true");
        p.put("_paperWidth", paperWidth);
        p.put("_paperHeight", paperHeight);
        return (ECReport) new WorkBook(sheet).execute(p, ActorFactory.getActor("page")).getReport(0);
    }

    // The paper less its margins (0.75 in = 72 px each side) over the width of the columns.
    @Test
    public void fitsColumnsAndRowsToThePaperButNotBelowThreeQuarters() {
        // (504 - 144) / 400 = 0.9, so a 100 px column becomes 90 px and the 20 px row becomes 18
        // px.
        ECReport r = fit("504", "600");
        assertEquals(90, r.getColumnWidth(3).toPixI(96));
        assertEquals(18, r.getRowHeight(0).toPixI(96));
        // (244 - 144) / 400 = 0.25 is below the 0.75 floor, so the columns stop at 75 px. With no
        // paper height nothing is scaled, and they stay at 100 px.
        assertEquals(75, fit("244", "600").getColumnWidth(0).toPixI(96));
        assertEquals(100, fit("504", null).getColumnWidth(0).toPixI(96));
        // A template without settings of its own: its result's paper is its own, the default's stays.
        assertEquals(new ReportSettings(), ReportSettings.DEFAULTSETTINGS);
        PageRWorkSheet sheet = new PageRWorkSheet();
        sheet.setColumnWidth(0, FU.valueOfPix(100, 96));
        Calculator c = Calculator.createCalculator();
        c.set("__fit__", "true");
        c.set("_paperWidth", "504");
        c.set("_paperHeight", "600");
        sheet.shrinkToFitPaper(c);
        assertEquals(new ReportSettings(), ReportSettings.DEFAULTSETTINGS);
        // The paper width asked for ends up on the sheet's own settings.
        assertEquals(504, sheet.getReportSettings().getPaperSetting().getPaperSize().getWidth().toPixI(96));
    }

    /**
     * Answers report0 with its one label and lists its one grid, and returns null for every table
     * data name.
     */
    static class Form implements FormProvider {
        final Label widget = new Label();
        final FormElementCase grid = new FormElementCase();

        public Widget getWidgetByName(String name) {
            return "report0".equals(name) ? widget : null;
        }

        public FormElementCaseProvider[] getElementCases() {
            return new FormElementCaseProvider[]{grid};
        }

        public TableData getTableData(String name) {
            return null;
        }
    }

    // A form's grid is computed once per session into a result that fits its widget less 20 px.
    @Test
    public void formGridIsComputedOncePerSessionToFitItsWidget() {
        Form form = new Form();
        // (380 - 20) / 400 = 0.9, so each 100 px column comes out at 90 px.
        form.widget.setContentSize(380, 300);
        form.grid.setName("report0");
        form.grid.setTabledataSource(form);
        for (int c = 0; c < 4; c++) {
            DefaultTemplateCellElement cell = new DefaultTemplateCellElement(c, 0);
            cell.setValue(Integer.valueOf(c));
            form.grid.addCellElement(cell);
            form.grid.setColumnWidth(c, FU.valueOfPix(100, 96));
        }
        WidgetSessionIDInfor session = new WidgetSessionIDInfor("s1");
        form.grid.executeAll(session, null);
        ElementCaseResultWorkSheet result = (ElementCaseResultWorkSheet) session.getElementCaseResult("report0");
        assertEquals(90, result.getColumnWidth(0).toPixI(96));
        // A second run in the same session gives back the result already stored there instead of a
        // new one.
        form.grid.executeAll(session, null);
        assertSame(result, session.getElementCaseResult("report0"));

        Calculator asking = Calculator.createCalculator();
        asking.set("who", "me");
        // C1 resolves over the cached result to an array whose first element is 2, the value put
        // in column 2.
        Object values = form.grid.resolveVariable(session, ColumnRowRange.columnRow2Range(ColumnRow.valueOf("C1")), asking);
        assertTrue(values instanceof FArray);
        assertEquals(2, ((FArray) values).elementAt(0));
        // the asking calculation is not left on the cached result's
        assertNull(result.getSe().calculator.resolveVariable("who"));
    }

    /**
     * Writes page 1 of the grid under the name report0 into a string, as HTML or as JSON depending
     * on the flag, and parses it; both forms come back as JSON objects.
     */
    private static JSONObject written(boolean html, FormElementCase grid, WidgetSessionIDInfor session, PageSetProvider pages) {
        StringWriter out = new StringWriter();
        if (html) {
            grid.toHtmlTag(1, TestRequest.of(Collections.<String, String>emptyMap()), session, new PrintWriter(out), "report0", pages);
        } else {
            grid.toJsonTag(1, TestRequest.of(Collections.<String, String>emptyMap()), session, new PrintWriter(out), "report0", pages);
        }
        return new JSONObject(out.toString());
    }

    // The first page of a form's grid as the HTML of a table and as JSON.
    @Test
    public void formGridPageAsHtmlAndJson() {
        ModuleContext.startModule("com.fr.report.module.EngineModule");
        Form form = new Form();
        form.widget.setContentSize(500, 300);
        form.grid.setName("report0");
        form.grid.setTabledataSource(form);
        // Column 0 stays empty and column 1 holds a text with a less-than sign, which must come
        // out escaped.
        DefaultTemplateCellElement cell = new DefaultTemplateCellElement(1, 0);
        cell.setValue("x<y");
        form.grid.addCellElement(cell);
        WidgetSessionIDInfor session = new WidgetSessionIDInfor("f1");
        PageSetProvider pages = form.grid.generateNewPageSet(null, session);
        JSONObject html = written(true, form.grid, session, pages);
        assertEquals(1, html.getInt("totalPage"));
        // The HTML form puts an id of report0 on its div, an empty first cell and the escaped text
        // in the second cell.
        assertTrue(html.getString("htmlTag"), html.getString("htmlTag").matches(
                "<div class=\"pageContentDIV\" id=\"report0\"><table .*<tr style=\"height:\\d+px;\"><td></td><td class=\"[^\"]*\">x&lt;y</td></tr></table></div>"));
        JSONObject json = written(false, form.grid, session, pages);
        assertEquals(1, json.getInt("pageNumber"));
        // The JSON form's div carries no id, and its page number is 1.
        assertTrue(json.getString("html"), json.getString("html").startsWith("<div class=\"pageContentDIV\"><table "));
        assertTrue(json.getString("html").contains(">x&lt;y</td>"));
    }
}
