package com.fr.stable;

import com.fr.base.Formula;
import com.fr.base.present.Present;
import com.fr.general.DeclareRecordType;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.main.TemplateWorkBook;
import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.cellattr.core.attribute.CellElementAttribute;
import com.fr.report.cell.cellattr.core.attribute.OptionalAttribute;
import com.fr.report.core.cal.BoxCE;
import com.fr.report.core.cal.BoxFactory;
import com.fr.report.core.cal.SE;
import com.fr.report.core.cal.block.PolyWorkSheetExecuter;
import com.fr.report.core.sheet.WorkBookExecuter;
import com.fr.report.poly.PolyWorkSheet;
import com.fr.report.web.ToolBarManager;
import com.fr.report.worksheet.AbstractResECWorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.script.ExTool;
import com.fr.stable.web.Repository;
import com.fr.web.cache.ReportCache;
import com.fr.web.cache.ReportEntry;
import com.fr.web.core.ReportSessionIDInfor;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A way of computing and showing templates (page preview, fill-in...), chosen by the op of a
 * request (its panelType): what the computed cells and sheets are, how results are cached and
 * recorded, and how the view is sent to the browser.
 */
public interface Actor {

    /**
     * Free text naming this way of computing; lookups by op use panelType, not this.
     */
    String description();

    /**
     * The op that asks for this actor.
     */
    String panelType();

    /**
     * Whether sheets that can be (layer reports) are computed only as their pages are asked for.
     */
    boolean canCalculateOnDemand();

    boolean willPreCalculate();

    boolean canBeUseForSchedule();

    boolean isDynamicJavaScript();

    boolean supportPolyExecute();

    /**
     * Makes the boxes (computed cells) of this way's computations; hasWidget says whether they
     * carry widgets.
     */
    BoxFactory createBoxFactory();

    /**
     * Whether the boxes get the widgets of their template cells.
     */
    boolean hasWidget();

    /**
     * Shows a box through a present: presentValue is what the present gives for its value.
     */
    void present(CellElement cur_ce, Present present, Object presentValue);

    /**
     * Whether a computed sheet keeps its sizes instead of being fitted to the paper.
     */
    boolean shouldNotBeScale();

    /**
     * Whether the relations between cells are noted as formulas are computed (buildRelation).
     */
    boolean considerBuildRelation();

    /**
     * The empty result sheet that a computation fills.
     */
    AbstractResECWorkSheet createResultECWorkSheet(SE se);

    /**
     * Frees what a computation keeps once its result sheet is made.
     */
    void release(SE se);

    OptionalAttribute cloneOptionalAttribute(OptionalAttribute em);

    CellElementAttribute createHyperCellAttr();

    CellElementAttribute createCellGUIAttr();

    CellElementAttribute createWidgetAttr();

    PolyWorkSheetExecuter createPolySequenceExecuter(PolyWorkSheet tpl, Map parameterMap, Actor ac);

    /**
     * The empty result book that a computation fills.
     */
    ResultWorkBook createResultBook(Map parameterMap);

    /**
     * The executer of a workbook computed in this way with the given parameters.
     */
    WorkBookExecuter createWorkBookExecuter(WorkBook workBook, Map parameterMap);

    /**
     * The kind under which executions are recorded when shouldRecord is true.
     */
    DeclareRecordType getRecordType();

    /**
     * Whether executions in this way are recorded.
     */
    boolean shouldRecord();

    /**
     * Sets the result of a formula of the template (ori_fa), computed as cur_fa, into its box.
     */
    void buildRelation(ExTool ex_tool, Calculator calculator, Formula cur_fa, Formula ori_fa, BoxCE box_ce);

    /**
     * The cache of the template's results for the parameters; null when results are not cached.
     */
    ReportCache createReportCache(TemplateWorkBook tpl, ReportEntry reportEntry, Map parameterMap, boolean useCache);

    /**
     * reportCache is what createReportCache gave, so it may be null when results are not cached.
     */
    ResultWorkBook getResultBookFromCacheIfNeed(TemplateWorkBook tpl, String tplPath, ReportCache reportCache, Map parameterMap);

    /**
     * Whether this request has the view sent a page at a time.
     */
    boolean isPageByPage(HttpServletRequest req);

    String mainJavaScriptPath();

    ToolBarManager[] toolbarManagers(Repository repo);

    /**
     * The settings of the view's panel as JSON; fails with JSONException when they can't be
     * written.
     */
    JSONObject panelConfig(Repository repo) throws JSONException;

    int getReportCountInRepo(Repository repository);

    /**
     * The tabs of the sheets of the view, one per sheet ({"id", "title", ...}).
     */
    JSONArray processMultipleSheet(Repository repository);

    /**
     * The index of the one sheet the view shows without tabs; negative when it shows them all.
     */
    int calculateCurrentSheetIndex(Repository repository);

    /**
     * Writes the view's page to the response; map4Tpl holds the values the page is filled with.
     */
    void flushHtml(HttpServletRequest req, HttpServletResponse res, Map<String, Object> map4Tpl, ReportSessionIDInfor sessionIDInfor) throws IOException;

    JSONObject createReportWebAttr4Mobile(HttpServletRequest req, ReportSessionIDInfor sessionIDInfor) throws JSONException;
}
