package com.fr.stable;

import com.fr.base.Formula;
import com.fr.json.JSONArray;
import com.fr.base.present.Present;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.log.LogUtils;
import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.cell.CellElement;
import com.fr.report.core.cal.BoxCE;
import com.fr.report.core.cal.SE;
import com.fr.report.core.cal.block.PolyWorkSheetExecuter;
import com.fr.report.poly.PolyWorkSheet;
import com.fr.report.web.ToolBarManager;
import com.fr.report.worksheet.AbstractResECWorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.script.ExTool;
import com.fr.stable.web.Repository;
import com.fr.web.RTypeService;
import com.fr.web.RepositoryHelper;
import com.fr.web.attr.ReportWebAttr;
import com.fr.web.cache.ReportCache;
import com.fr.web.cache.ReportEntry;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * What actors do unless they do otherwise: compute every sheet at once, with no widgets and no
 * relations between cells, fitted to the paper; keep a computation's boxes after its result is
 * made, cache no results (each request computes and records its result), page the view, show a
 * tab per sheet (none for a single sheet), and send it in the page shell.
 */
public abstract class AbstractActor implements Actor {

    public boolean canCalculateOnDemand() {
        return false;
    }

    public boolean willPreCalculate() {
        return true;
    }

    public boolean canBeUseForSchedule() {
        return false;
    }

    public boolean isDynamicJavaScript() {
        return true;
    }

    public boolean supportPolyExecute() {
        return false;
    }

    public void release(SE se) {
        se.releaseSE(true);
    }

    public boolean hasWidget() {
        return false;
    }

    /**
     * The cell shows the value its present gives.
     */
    public void present(CellElement cur_ce, Present present, Object presentValue) {
        // Only the value is kept; the present itself is not stored on the cell.
        cur_ce.setValue(presentValue);
    }

    public boolean shouldNotBeScale() {
        return false;
    }

    /**
     * The sheet keeps the cells it caches as it chooses.
     */
    public void cacheCellElement(AbstractResECWorkSheet sheet, int maxCount, int activePoolCount, boolean cacheFirst) {
        sheet.cacheCellElement(maxCount, activePoolCount, cacheFirst);
    }

    public boolean considerBuildRelation() {
        return false;
    }

    public PolyWorkSheetExecuter createPolySequenceExecuter(PolyWorkSheet tpl, Map parameterMap, Actor ac) {
        // Null, in line with supportPolyExecute being false.
        return null;
    }

    /**
     * The box keeps the value it was computed with.
     */
    public void buildRelation(ExTool ex_tool, Calculator calculator, Formula cur_fa, Formula ori_fa, BoxCE box_ce) {
    }

    public ReportCache createReportCache(TemplateWorkBook tpl, ReportEntry reportEntry, Map parameterMap, boolean useCache) {
        // No cache. getResultBookFromCacheIfNeed ignores its cache argument, so receiving null
        // there is expected.
        return null;
    }

    /**
     * The template computed anew, and the execution recorded.
     */
    public ResultWorkBook getResultBookFromCacheIfNeed(TemplateWorkBook tpl, String tplPath, ReportCache reportCache, Map parameterMap) {
        return LogUtils.executeAndLogRecord(tpl, tplPath, parameterMap, this);
    }

    public boolean isPageByPage(HttpServletRequest req) {
        return true;
    }

    public JSONObject panelConfig(Repository repo) throws JSONException {
        return new JSONObject();
    }

    /**
     * The number of sheets of the template shown.
     */
    public int getReportCountInRepo(Repository repository) {
        // Needs the repository's session, unlike getDefineToolBars, which allows none.
        return ((ReportSessionIDInfor) RepositoryHelper.getSessionIDInfor(repository)).getContextBook().getReportCount();
    }

    public JSONArray processMultipleSheet(Repository repository) {
        return RTypeService.processMultiSheet(this, repository);
    }

    /**
     * A template of one sheet shows it without tabs.
     */
    public int calculateCurrentSheetIndex(Repository repository) {
        // -1 when there are several sheets: no single sheet is picked here.
        return getReportCountInRepo(repository) == 1 ? 0 : -1;
    }

    public void flushHtml(HttpServletRequest req, HttpServletResponse res, Map<String, Object> map4Tpl, ReportSessionIDInfor sessionIDInfor) throws IOException {
        // The page shell is a class-path resource whose placeholders are filled from map4Tpl.
        WebUtils.writeOutTemplate("/com/fr/web/core/page.html", res, map4Tpl);
    }

    public JSONObject createReportWebAttr4Mobile(HttpServletRequest req, ReportSessionIDInfor sessionIDInfor) throws JSONException {
        // No mobile web attributes by default.
        return null;
    }

    /**
     * The toolbars of the shown template's own page settings; null when it has none.
     */
    protected ToolBarManager[] getDefineToolBars(Repository repo) {
        ReportSessionIDInfor session = (ReportSessionIDInfor) RepositoryHelper.getSessionIDInfor(repo);
        ReportWebAttr attr = session == null ? null : session.getContextBook().getReportWebAttr();
        // Null when the book has no web attributes, the attributes have no page settings, or there
        // is no session. Callers must handle null.
        return attr == null || attr.getWebPage() == null ? null : attr.getWebPage().getToolBarManagers();
    }

    /**
     * Notes that the template's cached results are about to be read. The results keep the
     * validity they were cached with, so there is nothing to note here; an actor that times its
     * cache otherwise does it here.
     */
    protected void updateCacheTime(TemplateWorkBook tpl) {
    }
}
