/*
 * Supplies the page-preview flavour of an actor. It builds the page-specific executors, result
 * books and result sheets, and light clones of optional cell attributes. It also chooses the page
 * HTML template, script path, toolbars and panel JSON sent to the browser. Templates containing a
 * layer report are executed directly with execution logging around the run, while all others are
 * served from the report cache. Web settings come from the template's ReportWebAttr, falling back
 * to the global one from ConfigManager when that attribute or its WebPage is missing.
 */
package com.fr.stable;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.ResultFormula;
import com.fr.general.DeclareRecordType;
import com.fr.general.ExecuteInfo;
import com.fr.general.FRLogManager;
import com.fr.general.FRLogger;
import com.fr.general.Inter;
import com.fr.general.LogConfig;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.log.LogUtils;
import com.fr.main.TemplateWorkBook;
import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.PageRWorkBook;
import com.fr.main.workbook.PageWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.cal.PagePolyWorkSheetExecuter;
import com.fr.page.cal.sheet.PageWorkBookExecuter;
import com.fr.report.cell.cellattr.core.attribute.CellElementAttribute;
import com.fr.report.cell.cellattr.core.attribute.OptionalAttribute;
import com.fr.report.cell.cellattr.core.attribute.PageCellElementAttribute;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.cal.BoxCE;
import com.fr.report.core.cal.BoxFactory;
import com.fr.report.core.cal.SE;
import com.fr.report.core.cal.block.PolyWorkSheetExecuter;
import com.fr.report.core.sheet.WorkBookExecuter;
import com.fr.report.poly.PolyWorkSheet;
import com.fr.report.web.ToolBarManager;
import com.fr.report.web.WebPage;
import com.fr.report.worksheet.AbstractResECWorkSheet;
import com.fr.report.worksheet.PageRWorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.script.ExTool;
import com.fr.stable.web.Repository;
import com.fr.web.Browser;
import com.fr.web.RepositoryHelper;
import com.fr.web.attr.ReportWebAttr;
import com.fr.web.cache.ReportCache;
import com.fr.web.cache.ReportEntry;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSession;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Preview Page Actor.
 */
public class PageActor extends AbstractActor {
	
	/*
	 * 预览页部分
	 */

	public String description() {
		return Inter.getLocText("M-Page_Preview");
	}
	
	/**
	 * Return whether the ECBlock in the actor can just be calculated on demand.
	 * 
	 * @return true if the ECBlock in the actor can just be calculated on demand.
	 */
	@Override
	public boolean canCalculateOnDemand() {
		return true;
	}
	
	/**
	 * Return whether the actor pre-calculates.
	 * 
	 * @return true if the actor pre-calculates;
	 */
	@Override
	public boolean willPreCalculate() {
		return false;
	}
	
	/**
	 * Return whether the actor can be used for schedule.
	 * 
	 * @return true if the actor can be used for schedule;
	 */
	@Override
	public boolean canBeUseForSchedule() {
		return true;
	}
	
	public BoxFactory createBoxFactory() {
		return new BoxFactory();
	}
	
	public AbstractResECWorkSheet createResultECWorkSheet(SE se) {
		return new PageRWorkSheet();
	}
	
	
	
	/**
	 * Release.
	 * @param se      Sheet的引用
	 */
	@Override
	public void release(SE se) {
		se.releaseSE(false);
	}
	
	public OptionalAttribute cloneOptionalAttribute(OptionalAttribute em) {
		// Page preview uses the page-specific light clone of optional attributes instead of a full
		// copy.
		return em.lightClone4Page();
	}
	
	/**
	 * 创建hyper attr节点. 预览和报表块会有不同的属性
	 * @return The hyper attr.
	 */
	public CellElementAttribute createHyperCellAttr() {
		return PageCellElementAttribute.NAMEHYPERLINKGROUP;
	}
	
	/**
	 * 创建CellGUIAtrr节点. 预览和报表块会有不同的属性
	 * @return The CellGUIAtrr.
	 */
	public CellElementAttribute createCellGUIAttr() {
		return PageCellElementAttribute.CELLGUIATTR;
	}
	
	/**
	 * 报表块使用，预览不使用
	 */
	public CellElementAttribute createWidgetAttr() {
		// Preview has no widget attribute node, so callers receive null here and must tolerate it.
		return null;
	}
	
	/**
	 * Return true if is dynamic JavaScript.
	 * 
	 * @return true if is dynamic JavaScript.
	 */
	@Override
	public boolean isDynamicJavaScript() {
		return false;
	}
	
	
	/**
	 *
	 *@return the PagePolyWorkSheetExecuter.
	 *
	 **/
	@Override
	public PolyWorkSheetExecuter createPolySequenceExecuter(PolyWorkSheet tpl, Map parameterMap, Actor ac) {
		return new PagePolyWorkSheetExecuter(tpl, parameterMap);
	}
	
	/**
	 *
	 *@return the PageRWorkBook.
	 *
	 **/
	public ResultWorkBook createResultBook(Map parameterMap) {
		return new PageRWorkBook(parameterMap);
	}
	
	/**
	 *
	 *创建一个计算Book的计算器
	 *@return 创建一个计算Book的计算器
	 *
	 **/
	public WorkBookExecuter createWorkBookExecuter(WorkBook workBook, Map parameterMap) {
	    return new PageWorkBookExecuter(workBook, parameterMap);
	}
	
	/**
	 * Return record type.
	 * 
	 * @return RecordType
	 */
	public DeclareRecordType getRecordType() {
		return DeclareRecordType.EXECUTE_TYPE_PAGE;
	}
	
	/**
	 * Whether page executions are recorded, according to the log config.
	 * @return Whether record
	 */
	public boolean shouldRecord() {
		return LogConfig.getLogConfig().isRecordExe4page();
	}
	
	/**
	 * 为TransExCal创建依赖关系
	 */
	@Override
	public void buildRelation(ExTool ex_tool, Calculator calculator, Formula cur_fa, Formula ori_fa, BoxCE box_ce) {
		// Wraps the current formula so the box cell holds a result formula carrying precomputed
		// transfer content.
		ResultFormula tf = new ResultFormula(cur_fa);
		// The original formula text has its first character dropped before being expanded relative
		// to the box cell's column and row.
		String content = calculator.exStatement(ColumnRow.valueOf(box_ce.getColumn(), box_ce.getRow()), ori_fa.getContent().substring(1));
		// Relation creation on the ex tool is switched off, so no dependency link is recorded for
		// this cell.
		ex_tool.setCreateRelation(false);
		tf.setTransferContent(content);
		box_ce.setValue(tf);
	}
	
	/**
	 * 创建报表缓存，缓存有效时间取自模板的web属性
	 */
	@Override
	public ReportCache createReportCache(TemplateWorkBook tpl, ReportEntry reportEntry, Map parameterMap, boolean useCache){
		// Stays 0 when the template has no web attribute, and is passed to the cache as the
		// validity time.
		long validateTime = 0L;
		ReportWebAttr reportWebAttr = tpl.getReportWebAttr();
		if(reportWebAttr != null){
			validateTime = reportWebAttr.getCacheValidateTime();
		}
		return reportEntry.getReportCache(parameterMap, validateTime, useCache);
	}
	
	/**
	 * 含层式报表时直接计算，否则从缓存中取结果
	 */
	@Override
	public ResultWorkBook getResultBookFromCacheIfNeed(TemplateWorkBook tpl, String tplPath, ReportCache reportCache, Map parameterMap){
		// Layer reports bypass the cache and are calculated on every request.
		if (ReportUtils.hasLayerReport4Template(tpl)) {
			String parameterMapString = FRLogger.createParamString(parameterMap);
			// The start declared here is paired with declareExecuteEnd in the finally block, so
			// the end is declared even when execution throws.
			FRLogManager.declareExecuteStart(tplPath, parameterMapString, DeclareRecordType.EXECUTE_TYPE_PAGE);
			try{
				PageWorkBook result = (PageWorkBook) tpl.execute(parameterMap, this);
				// Captures the parameter string together with the SQL collected since the start
				// declaration, so it must run before the end is declared.
				ExecuteInfo info = new ExecuteInfo(parameterMapString, FRLogManager.getDeclareSQLContent());
				LogUtils.recordExecuteInfoWithCondition(tplPath, this, info);
				return result;
			} catch (Exception e){
				// Any failure is rethrown as a log-packed exception rather than returned as an
				// empty result.
				throw FRLogManager.createLogPackedException(e);
			} finally {
				FRLogManager.declareExecuteEnd();
			}
		} else {
			// The cache time is refreshed from the template before the cached result book is
			// fetched.
			updateCacheTime(tpl);
			return reportCache.getResultWorkBook(tpl);
		}
	}
	
	@Override
	public boolean isPageByPage(HttpServletRequest req) {
		// Only the value "false", in any letter case, turns paging off. A missing parameter or any
		// other value such as "no" keeps page-by-page display on.
		if("false".equalsIgnoreCase(WebUtils.getHTTPRequestParameter(req, "__bypagesize__"))) {
			return false;
		} else {
			return true;
		}
	}
	
	public String panelType() {
		return "page";
	}
	
	public String mainJavaScriptPath() {
		return "/com/fr/page/web/js/page.js";
	}
	
	public ToolBarManager[] toolbarManagers(Repository repo) {
		// Resolution order is the defined toolbars, then the global WebPage toolbars, then a
		// single default toolbar, so the result is never null.
		ToolBarManager[] toolBar = getDefineToolBars(repo);
		if (toolBar == null){
			ReportWebAttr webAttr = (ReportWebAttr)ConfigManager.getInstance().getGlobalAttribute(ReportWebAttr.class);
			if (webAttr != null){
				WebPage page = webAttr.getWebPage();
				if (page != null){
					toolBar = page.getToolBarManagers();
				}
			}
		}
		if (toolBar == null){
			toolBar = new ToolBarManager[]{ToolBarManager.createDefaultToolBar()};
		}
		return toolBar;
	}
	
	@Override
	public JSONObject panelConfig(Repository repo) throws JSONException {
		JSONObject jo = null;
		try {
			// A JSON failure in the parent config is only logged, leaving jo unset instead of
			// propagating the exception.
			jo = super.panelConfig(repo);
		} catch (JSONException e1) {
			FRContext.getLogger().error(e1.getMessage());
		}
		ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) RepositoryHelper
				.getSessionIDInfor(repo);
		// Template settings win, but a template without a WebPage falls back entirely to the
		// global web attribute.
		ReportWebAttr reportWebAttr = sessionIDInfor.getContextBook().getReportWebAttr();
		if(reportWebAttr == null || reportWebAttr.getWebPage() == null){
			reportWebAttr = (ReportWebAttr)ConfigManager.getInstance().getGlobalAttribute(ReportWebAttr.class);
		}
		if (reportWebAttr != null && reportWebAttr.getWebPage() != null){
			WebPage webPage = reportWebAttr.getWebPage();
			// The autoScale key is only written when enabled, so the client sees it absent rather
			// than false otherwise.
			if (webPage.isAutoScaleWhenEmbeddedInIframe()) {
				jo.put("autoScale", true);
			}
			// Listener JSON is built against the current repository, and the key is added only
			// when the page produces listeners.
			JSONArray ja = webPage.createJSONListener(repo);
			if (ja != null) {
				try {
					jo.put("listeners", ja);
				} catch (JSONException e) {
					FRContext.getLogger().error(e.getMessage());
				}
			}
		}
		return jo;
	}
	
	@Override
	public int getReportCountInRepo(Repository repository) {
		// Assumes the session info held by the repository is a ReportSession, otherwise the cast
		// fails.
		return ((ReportSession) RepositoryHelper.getSessionIDInfor(repository))
				.getReportCount();
	}
	
	/**
	 * 支持多sheet报表的执行和展现
	 */
	@Override
	public boolean supportPolyExecute() {
		return true;
	}
	
	@Override
	public void flushHtml(HttpServletRequest req, HttpServletResponse res, Map<String, Object> map4Tpl, ReportSessionIDInfor sessionIDInfor) throws IOException {
		// 需要时在预览页中加上DOCTYPE声明
		if (needDocType(req)) {
			// Adds the XHTML 1.0 Transitional doctype to the template map, and the page template
			// receives it under the DOCTYPE key.
			map4Tpl.put("DOCTYPE", "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">");
		}
		// The page template is always written, with or without the doctype entry.
		WebUtils.writeOutTemplate ("/com/fr/web/core/page.html", res, map4Tpl);
	}
	
	protected boolean needDocType(HttpServletRequest req) {
		// An explicit "true" or "false" (any case) in this parameter decides directly. Any other
		// value, or no value, falls through to the browser check.
		String quirks = WebUtils.getHTTPRequestParameter(req, "__quirksie__");
		if (quirks != null) {
			if (quirks.equalsIgnoreCase ("true")) {
				return true;
			}
			if (quirks.equalsIgnoreCase ("false")) {
				return false;
			}
		}
		// 未指定参数时由浏览器类型决定
		return !Browser.resolve(req).shouldCheckHTMLType();
	}
	
	@Override
	public JSONObject createReportWebAttr4Mobile(HttpServletRequest req, ReportSessionIDInfor sessionIDInfor) throws JSONException {
		// Uses the same template-then-global fallback as panelConfig to pick the web attribute.
		ReportWebAttr reportWebAttr = sessionIDInfor.getContextBook().getReportWebAttr();
		if(reportWebAttr == null || reportWebAttr.getWebPage() == null){
			reportWebAttr = (ReportWebAttr)ConfigManager.getInstance().getGlobalAttribute(ReportWebAttr.class);
		}
		
		if (reportWebAttr == null || reportWebAttr.getWebPage() == null) {
			// Mobile clients get null rather than an empty object when neither the template nor
			// the global config defines a WebPage.
			return null;
		}
		
		JSONObject jo = new JSONObject();
		WebPage webPage = reportWebAttr.getWebPage();
		// A fresh repository is built from the request and session, since this path has no
		// repository passed in for the listeners to use.
		Repository repo = new ReportRepositoryDeal(req, sessionIDInfor);
		JSONArray ja = webPage.createJSONListener(repo);
		if (ja != null) {
			jo.put("listeners", ja);
		}
		return jo;
	}
}
