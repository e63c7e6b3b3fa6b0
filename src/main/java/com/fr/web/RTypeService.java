/*
 * Builds the loading page for a report view. dealWithLoading gathers from the Actor the panel
 * type, sheet tabs, toolbar widgets and panel config, and adds the parameter panel config and the
 * browser background. It joins the actor's main script with each plug-in script, renders
 * loading.tpl into the writer, then flushes and closes it. processMultiSheet and executeSheetName
 * turn report names into tab entries, and a name starting with "=" is evaluated as a formula.
 * config4ParameterPanel returns an empty object unless a parameter UI is shown; for a valid
 * process task it first loads the task's parameters into the session.
 */
package com.fr.web;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.IconManager;
import com.fr.base.Parameter;
import com.fr.base.TemplateUtils;
import com.fr.base.Utils;
import com.fr.base.parameter.ParameterUI;
import com.fr.data.DataUtils;
import com.fr.form.ui.Widget;
import com.fr.general.VT4FR;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.main.parameter.ReportParameterAttr;
import com.fr.report.ExtraReportClassManager;
import com.fr.report.core.ReportUtils;
import com.fr.report.web.ToolBarManager;
import com.fr.stable.Actor;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.CalculatorProviderContext;
import com.fr.stable.web.Repository;
import com.fr.web.core.ReportSession;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.utils.WebUtils;
import com.fr.write.ProcessProvider;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * html 4类型输出
 *
 */
public abstract class RTypeService {
	/**
	 * Each map key is a name that loading.tpl reads; the repository's session must be a
	 * ReportSession, because the background and the parameter config both cast to it.
	 */
	public static void dealWithLoading(Repository repository, PrintWriter writer, Actor actor, boolean __pi__) throws Exception {
        Map<String, Object> map = new HashMap<String, Object>();
        String rtype = actor.panelType();
        JSONArray sheetsJa = actor.processMultipleSheet(repository);
        map.put("rtype", rtype);
        map.put("sheets", sheetsJa);
        map.put("param", config4ParameterPanel(repository, __pi__));
        map.put("browserbg", BaseHTMLWriterUtils.jsonBackground(ReportUtils.getBrowserBackgroundFromWorkBook(((ReportSession)RepositoryHelper.getSessionIDInfor(repository)).getContextBook()), repository));
        // The actor's script, then those of the plug-ins of report.xml (JavaScriptFileHandler).
        String js = BaseUtils.readResourceAsString(actor.mainJavaScriptPath());
        for (String path : ExtraReportClassManager.getInstance().getJavaScriptFiles()) {
            String text = BaseUtils.readResourceAsString(path);
            // A script that reads as null is skipped; each script found is appended after a
            // newline.
            js = text == null ? js : js + "\n" + text;
        }
        map.put("rtype_js", js);
        map.put("toolbar", toolbarConfig(actor.toolbarManagers(repository), repository));
        map.put("config", actor.panelConfig(repository));
        // quote turns the icon CSS reference into a quoted JSON string literal.
        map.put("iconCss", JSONObject.quote(IconManager.getIconManager().getCssFile(
                DataUtils.createServletURL(repository.getHttpServletRequest()), repository.getBrowser())));

        // A non-negative index switches on single-sheet mode and is passed as reportIndex; a
        // negative one leaves both keys out.
        int ssRidx4PP = actor.calculateCurrentSheetIndex(repository);
        if(ssRidx4PP >= 0){
            map.put("__singlesheet__", true);
            map.put("reportIndex", ssRidx4PP);
        }
        TemplateUtils.dealWithTemplate("/com/fr/web/core/tpl/loading.tpl", writer, map);

        // The writer is closed here, so callers must not write to it afterwards.
        writer.flush();
        writer.close();
    }

    // The widgets of the toolbars for the page shell, in order.
    private static JSONArray toolbarConfig(ToolBarManager[] managers, Repository repository) throws JSONException {
        JSONArray ja = new JSONArray();
        for (Widget widget : ToolBarManager.getWidgets(managers)) {
            ja.put(widget.createJSONConfig(repository));
        }
        return ja;
    }

    public static void executeSheetName(Repository repository, String title, JSONArray ja, int index) {
        try {
            // A null title adds no tab.
            if (title == null) {
                return;
            }
            CalculatorProvider ca = repository.getCalculator();
            // The whole title, "=" included, is evaluated by the repository's calculator, and the
            // converted result becomes the title.
            if (title.startsWith("=")) {
                Object result = ca.eval(title);
                Object value = CalculatorProviderContext.getValueConverter().result2Value(result);
                title = Utils.objectToString(value);
            }
            // The id is the title followed by the index, so "Sales" at index 2 gets the id
            // "Sales2"; any failure is logged and no tab is added.
            ja.put(new JSONObject().put("id", title + index).put("lazyload", true).put("closable", true).put("title", title));
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
        }
    }

    public static JSONArray processMultiSheet(Actor actor, Repository repository) {
        JSONArray ja = new JSONArray();
        int reportCount = actor.getReportCountInRepo(repository);

        for (int i = 0; i < reportCount; i++) {
            ReportSession sessionIDInfo = (ReportSession) RepositoryHelper.getSessionIDInfor(repository);
            String title = sessionIDInfo.getReportName(i);

            // Reports with a null name add no entry, so positions in ja can differ from report
            // indexes, while each id keeps its index.
            executeSheetName(repository, title, ja, i);
        }
        return ja;
    }

    private static boolean isSupportPara(ReportParameterAttr rpa, ParameterUI ui){
        // True when the feature check fails, the show-window flag is off or there is no UI; the
        // caller then returns an empty object.
        return !VT4FR.PARAMETER_INTERFACE.support() || !rpa.isShowWindow() || ui == null;
    }

    private static boolean isNeedPara(boolean __pi__, ReportParameterAttr rpa){
        // True when __pi__ is false or no parameter attributes exist.
        return !__pi__ || rpa == null;
    }

    /**
     * 配置参数面板
     * @param repo Repository
     * @param __pi__ 是否有参数界面
     * @return 参数配置
     * @throws com.fr.json.JSONException
     */
    public static JSONObject config4ParameterPanel(Repository repo, boolean __pi__) throws JSONException{
        ReportSession sessionIDInfor = (ReportSession) RepositoryHelper.getSessionIDInfor(repo);
        // A missing workbook define gives null attributes, which isNeedPara treats as having no
        // panel.
        ReportParameterAttr rpa = sessionIDInfor.getWorkBookDefine() == null ? null : sessionIDInfor.getWorkBookDefine().getReportParameterAttr();
        if(isNeedPara(__pi__, rpa)){
            return new JSONObject();
        } else {
            ParameterUI ui = rpa.getParameterUI();
            if(isSupportPara(rpa, ui)){
                return new JSONObject();
            }
            // __processtaskid__ must be numeric, or Long.parseLong throws NumberFormatException
            // out of this method.
            boolean isProcess = isReportProcess(repo.getHttpServletRequest());
            ProcessProvider pro = (ProcessProvider) StableFactory.createNewObject("processBridge");
            // process 注册进session，参数界面取不到preparameters
            if(isProcess && pro != null){
                ((ReportSessionIDInfor) RepositoryHelper.getSessionIDInfor(repo)).apply4Parameters(addReportProcessParas(repo, pro));
            }
            JSONObject jo = new JSONObject();
            jo.put("showType", rpa.getWindowPosition());
            jo.put("alignLocation", rpa.getAlign());
            // A window title is sent only for window position 0.
            if (rpa.getWindowPosition() == 0) {
                jo.put("paramWindowTitle", rpa.getParameterWindowTitle());
            }
            jo.put("delay", rpa.isDelayPlaying());
            jo.put("parambg", BaseHTMLWriterUtils.jsonBackground(rpa.getBackground(), repo));

			// The object returned is whatever the UI's executedFormJS produces from these
			// settings.
			return ui.executedFormJS(repo, jo);
		}
	}

	private static boolean isReportProcess(HttpServletRequest req){
		ProcessProvider pro = (ProcessProvider) StableFactory.createNewObject("processBridge");
		String taskIdStr = WebUtils.getHTTPRequestParameter(req, "__processtaskid__");
		// The && chain stops early, so without the task id parameter or the process bridge nothing
		// is parsed or checked.
		return taskIdStr != null && pro != null  && pro.isValidTaskUser(req, Long.parseLong(taskIdStr));
	}

	private static Map<String, Object> addReportProcessParas(Repository repo, ProcessProvider pro){
		Map<String, Object> reportRelatedParas = new HashMap<String, Object>();
		// __processtaskid__ drives every lookup, while __allprocesstaskid__ is only stored as
		// fr_task_id; both must be numeric.
		long id = Long.parseLong(WebUtils.getHTTPRequestParameter(repo.getHttpServletRequest(), "__processtaskid__"));
		long taskId = Long.parseLong(WebUtils.getHTTPRequestParameter(repo.getHttpServletRequest(), "__allprocesstaskid__"));
		reportRelatedParas.put("fr_task_id", taskId);
		reportRelatedParas.put("fr_task_name", pro.getTaskName(id));
		reportRelatedParas.put("fr_task_state", pro.getTaskState(id));
		reportRelatedParas.put("fr_task_sender", pro.getTaskSender(id));
		Parameter[] paras = pro.getTaskParameters(id, repo);
		// Task parameters are put after the fixed keys, so a parameter named like fr_task_name
		// replaces the fixed value.
		for(Parameter temp : paras){
			reportRelatedParas.put(temp.getName(), temp.getValue());
		}

		return reportRelatedParas;
	}
}
