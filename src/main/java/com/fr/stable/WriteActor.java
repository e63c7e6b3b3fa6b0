/*
 * Supplies the write-mode (fill-in) behaviour that the report engine asks an actor for: the
 * factories, result books, executors and cell attributes used while calculating, and the web
 * settings sent to the page. During calculation, buildRelation evaluates a formula with relation
 * tracking switched on and stores the result in the cell box, and present attaches the display
 * settings to the cell. The web methods read settings from the session's context workbook first
 * and fall back to the global ReportWebAttr from ConfigManager. The fixed boolean overrides turn
 * widgets and relation building on, and turn scaling and multi-page execution off;
 * cacheCellElement does nothing.
 */
package com.fr.stable;

import com.fr.base.ConfigManager;
import com.fr.base.Formula;
import com.fr.base.ResultFormula;
import com.fr.base.present.Present;
import com.fr.form.ui.ToolBar;
import com.fr.form.ui.Widget;
import com.fr.general.DeclareRecordType;
import com.fr.general.Inter;
import com.fr.general.LogConfig;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DynamicAttrElem;
import com.fr.report.cell.PresentValueElem;
import com.fr.report.cell.cellattr.core.attribute.CellElementAttribute;
import com.fr.report.cell.cellattr.core.attribute.OptionalAttribute;
import com.fr.report.cell.cellattr.core.attribute.WriteCellElementAttribute;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.cal.BoxCE;
import com.fr.report.core.cal.BoxFactory;
import com.fr.report.core.cal.SE;
import com.fr.report.core.sheet.WorkBookExecuter;
import com.fr.report.web.ToolBarManager;
import com.fr.report.web.WebWrite;
import com.fr.report.web.button.write.Submit;
import com.fr.report.worksheet.AbstractResECWorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.script.ExTool;
import com.fr.stable.web.Repository;
import com.fr.web.RepositoryHelper;
import com.fr.web.attr.ReportWebAttr;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.write.WBProvider;
import com.fr.write.cal.sheet.WriteWorkBookExecuter;
import com.fr.write.core.WriteBoxFactory;
import com.fr.write.main.WriteRWorkBook;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 填报模式下的Actor所提供的接口
 */
public class WriteActor extends AbstractActor {
    /**
     * 描述
     * @return
     */
    public String description() {
        // The text is looked up by key through Inter, so it follows the current locale.
        return Inter.getLocText("M-Write_Preview");
    }

    /**
     * 创建BoxFactory
     * @return
     */
    public BoxFactory createBoxFactory() {
        // Each call returns a new WriteBoxFactory, so every caller gets its own factory.
        return new WriteBoxFactory();
    }

    /**
     * 是否包含控件
     * @return
     */
    @Override
    public boolean hasWidget() {
        // Always true, since write mode shows input widgets.
        return true;
    }

    /**
     * 填报中的展现函数表达式
     * @param cur_ce
     * @param present
     * @param presentValue
     */
    @Override
    public void present(CellElement cur_ce, Present present, Object presentValue) {
        ((DynamicAttrElem) cur_ce).setPresent(present);
        ((PresentValueElem) cur_ce).setPresentValue(presentValue);
    }

    /**
     * 是否适应报表尺寸（报表块尺寸多变的特性）
     * @return
     */
    @Override
    public boolean shouldNotBeScale() {
        // Always true: report blocks in write mode change size, so they are not scaled.
        return true;
    }

    /**
     * 创建结果sheet
     * @param se
     * @return
     */
    public AbstractResECWorkSheet createResultECWorkSheet(SE se) {
        // The sheet is created by StableFactory under the key "WB" and cast; if nothing is made,
        // the null is passed on to the caller.
        AbstractResECWorkSheet wb = (AbstractResECWorkSheet) StableFactory.createNewObject("WB");
        // The SE is set only when an object was created; it goes through the WBProvider cast
        // because AbstractResECWorkSheet is not given a setter here.
        if (wb != null) {
            ((WBProvider) wb).setSE(se);
        }
        return wb;
    }

    /**
     * 无需缓存
     * @param sheet
     * @param maxCount
     * @param activePoolCount
     * @param cacheFirst
     */
    @Override
    public void cacheCellElement(AbstractResECWorkSheet sheet, int maxCount, int activePoolCount, boolean cacheFirst) {
        
    }

    /**
     * 决定是否要建立关联
     * @return
     */
    @Override
    public boolean considerBuildRelation() {
        // True, so the engine builds relations between cells; buildRelation below does that work
        // for formula cells.
        return true;
    }

    /**
     * 对可选属性进行轻量级的clone
     * @param em
     * @return
     */
    public OptionalAttribute cloneOptionalAttribute(OptionalAttribute em) {
        // The copy is left to the attribute's own lightClone4Write, so each attribute class
        // decides what is shared with the original.
        return em.lightClone4Write();
    }

    /**
     * cell绑定的超级链接信息
     * @return
     */
    public CellElementAttribute createHyperCellAttr() {
        // All three attribute methods return shared constants from WriteCellElementAttribute, so
        // every call gives the same object.
        return WriteCellElementAttribute.NAMEHYPERLINKGROUP;
    }

    /**
     * 单元格属性
     * @return
     */
    public CellElementAttribute createCellGUIAttr() {
        return WriteCellElementAttribute.CELLGUIATTR;
    }

    /**
     * 输入控件，如复选框等带有数据接口的控件定义属性
     * @return
     */
    public CellElementAttribute createWidgetAttr() {
        return WriteCellElementAttribute.WIDGET;
    }

    /**
     * 建立单元格之间的依赖关系
     * @param ex_tool
     * @param calculator
     * @param cur_fa
     * @param ori_fa
     * @param box_ce
     */
    @Override
    public void buildRelation(ExTool ex_tool, Calculator calculator, Formula cur_fa,  Formula ori_fa, BoxCE box_ce) {
        // Only the first character of the original formula text is dropped before evaluation, at
        // the box's column and row; for example "=A1+B1" is evaluated as "A1+B1".
        ResultFormula tf = new ResultFormula(cur_fa);
        //单元格类型是公式
        //尝试创建依赖关系
        ex_tool.setCreateRelation(true);
        
        //公式在这里只是一个骨架
        //获得里面的数据还得实际执行一下
        String content = calculator.exStatement(ColumnRow.valueOf( box_ce.getColumn(),box_ce.getRow() ), ori_fa.getContent().substring(1));
        
        // The evaluated text becomes the transfer content of the wrapper built from the current
        // formula.
        tf.setTransferContent(content);
        
        // Relation creation is on only around exStatement, so dependencies are recorded just for
        // this evaluation and not for later ones that use the same ExTool.
        ex_tool.setCreateRelation(false);
        // The cell box holds the ResultFormula, not a plain computed value.
        box_ce.setValue(tf);
    }

    /**
     * 创建执行后返回的对象，如ECBook
     * @param parameterMap
     * @return
     */
    public ResultWorkBook createResultBook(Map parameterMap) {
        // Each execution gets a new WriteRWorkBook built from the request parameters.
        return new WriteRWorkBook(parameterMap);
    }

    /**
     * 通常是运行脚本引擎，执行一本工作薄
     * @param workBook
     * @param parameterMap
     * @return
     */
    public WorkBookExecuter createWorkBookExecuter(WorkBook workBook, Map parameterMap) {
        // The executor gets both the template workbook and the parameters that it runs against.
        return new WriteWorkBookExecuter(workBook, parameterMap);
    }

    /**
     * 记录到内存中的执行日志级别
     * @return
     */
    public DeclareRecordType getRecordType() {
        return DeclareRecordType.EXECUTE_TYPE_WRITE;
    }

    /**
     * 是否记录填报预览或预览前的执行日志
     * @return
     */
    public boolean shouldRecord() {
        // The global LogConfig flag is read on every call, so a change to it takes effect at once.
        return LogConfig.getLogConfig().isRecordExe4write();
    }

    /**
     * 面板类型
     * @return
     */
    public String panelType() {
        return "write";
    }

    /**
     * 主javascript路径
     * @return
     */
    public String mainJavaScriptPath() {
        // A classpath resource path for the main write-mode script.
        return "/com/fr/write/web/js/write.js";
    }

    /**
     * 工具条管理器
     * @param repo
     * @return
     */
    public ToolBarManager[] toolbarManagers(Repository repo) {
        // Toolbars are looked up in this order: the session's context workbook (queried with
        // argument 1), then the global WebWrite settings, then a default write toolbar. The result
        // is never null.
        ToolBarManager[] toolBar = ReportUtils.getToolBarFromWorkBook(((ReportSessionIDInfor) RepositoryHelper.getSessionIDInfor(repo)).getContextBook(), 1);
        if (toolBar == null) {
            // The global settings are used only when the workbook gives no toolbars; the global
            // ReportWebAttr or its WebWrite may be absent, and then toolBar stays null.
            ReportWebAttr webAttr = (ReportWebAttr) ConfigManager.getInstance().getGlobalAttribute(ReportWebAttr.class);
            if (webAttr != null) {
                WebWrite form = webAttr.getWebWrite();
                if (form != null) {
                    toolBar = form.getToolBarManagers();
                }
            }
        }
        if (toolBar == null) {
            // This is the last fallback: a one-element array holding the default write toolbar.
            toolBar = new ToolBarManager[]{ToolBarManager.createDefaultWriteToolBar()};
        }
        return toolBar;
    }

    /**
     * 通过浏览器页面和filter进行交互，设置面板的配置值
     * @param repo
     * @return
     * @throws JSONException
     */
    @Override
    public JSONObject panelConfig(Repository repo) throws JSONException {
        // The base configuration is built first, and write-specific keys are added to it.
        JSONObject jo = super.panelConfig(repo);

        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) RepositoryHelper.getSessionIDInfor(repo);
        ReportWebAttr reportWebAttr = sessionIDInfor.getContextBook().getReportWebAttr();
        // The global settings are used when the workbook has no ReportWebAttr or has one without
        // WebWrite; the global attribute may lack them too.
        if (reportWebAttr == null || reportWebAttr.getWebWrite() == null) {
            reportWebAttr = (ReportWebAttr) ConfigManager.getInstance().getGlobalAttribute(ReportWebAttr.class);
        }

        // When neither source has WebWrite, the base configuration is returned without write keys.
        if (reportWebAttr != null && reportWebAttr.getWebWrite() != null) {
            WebWrite webWrite = reportWebAttr.getWebWrite();
            JSONArray ja = webWrite.createJSONListener(repo);
            // The "listeners" key is added only when WebWrite produced an array.
            if (ja != null) {
                jo.put("listeners", ja);
            }
            if (webWrite.getSelectedColor() != null) {
                jo.put("selectedColor", webWrite.getColor());
            }

            // "unloadCheck" is set whenever WebWrite settings were found.
            jo.put("unloadCheck", webWrite.isUnloadCheck());

            return jo;
        }
        return jo;
    }

    /**
     * 是否支持多分页预览
     * @return
     */
    @Override
    public boolean supportPolyExecute() {
        // False: write mode does not run multi-page preview.
        return false;
    }

    /**
     * 移动端使用的填报属性，没有填报属性时返回null
     */
    @Override
    public JSONObject createReportWebAttr4Mobile(HttpServletRequest req,ReportSessionIDInfor sessionIDInfor) throws JSONException {
        // The fallback to the global settings is the same as in panelConfig.
        ReportWebAttr reportWebAttr = sessionIDInfor.getContextBook().getReportWebAttr();
        if (reportWebAttr == null || reportWebAttr.getWebWrite() == null) {
            reportWebAttr = (ReportWebAttr) ConfigManager.getInstance().getGlobalAttribute(ReportWebAttr.class);
        }
        if (reportWebAttr == null || reportWebAttr.getWebWrite() == null) {
            // Null tells the mobile caller that there are no write settings at all.
            return null;
        }
        JSONObject jo = new JSONObject();
        WebWrite webWrite = reportWebAttr.getWebWrite();
        // A repository is built from the request and the session, because createJSONListener takes
        // a Repository.
        Repository repo = new ReportRepositoryDeal(req, sessionIDInfor);
        JSONArray ja = webWrite.createJSONListener(repo);
        if (ja != null) {
            jo.put("listeners", ja);
        }
        jo.put("unloadCheck", webWrite.isUnloadCheck());

        // 检查工具栏中是否有提交按钮
        ToolBarManager[] toolBars = webWrite.getToolBarManagers();
        // Only an exact Submit class counts, so subclasses do not; for toolbars [A with Print, B
        // with Submit], A gives nothing, B sets true, and both loops stop.
        boolean hasSubmit = false;
        // No toolbars of its own (null): no submit button.
        for (int i = 0, len = toolBars == null ? 0 : toolBars.length; i < len; i++) {
            ToolBarManager tb = toolBars[i];
            ToolBar toolbar = tb.getToolBar();
            for (int j = 0, count = toolbar.getWidgetSize(); j < count; j++) {
                Widget widget = toolbar.getWidget(j);
                if (widget.getClass() == Submit.class) {
                    hasSubmit = true;
                    break;
                }
            }
            if (hasSubmit) {
                break;
            }
        }

        // The key is always present, with false when no Submit widget was found.
        jo.put("hasSubmitButton", hasSubmit);

        return jo;
    }

}
