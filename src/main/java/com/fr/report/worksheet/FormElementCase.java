/*
 * Holds a form's embedded element case: template cells plus report and sheet attributes, run
 * against a table data source that is cast to FormProvider. executeAll runs the form once per
 * widget session and caches each result report under its report name. resolveExpandAttr,
 * resolveVariable and generateNewPageSet then look up the cached result under this object's name,
 * so without a cached entry they return 0, null or EMPTY_PAGE. Pages made from a result are
 * rendered at 96 dpi as JSON, as an HTML div wrapped in JSON, or as an image. XML reading and
 * writing add ReportAttrSet and WorkSheetAttr to the inherited format, and the workbook, header,
 * footer and privilege accessors throw UnsupportedOperationException.
 */
package com.fr.report.worksheet;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.Margin;
import com.fr.base.PaperSize;
import com.fr.base.present.Present;
import com.fr.data.TableDataSource;
import com.fr.form.FormElementCaseProvider;
import com.fr.form.FormElementCaseResultProvider;
import com.fr.form.FormProvider;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.json.JSONObject;
import com.fr.main.FineBook;
import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportHFProvider;
import com.fr.page.ReportPageProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.privilege.finegrain.WorkSheetPrivilegeControl;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.highlight.HighlightGroup;
import com.fr.report.core.ReportHF;
import com.fr.report.core.cal.BoxCE;
import com.fr.report.core.cal.SE;
import com.fr.report.core.cal.elementcase.FormECSequenceExecuter;
import com.fr.report.elementcase.AbstractElementCase;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.report.AbstractECReport;
import com.fr.report.stable.ReportAttrSet;
import com.fr.report.stable.ReportSettings;
import com.fr.report.stable.WorkSheetAttr;
import com.fr.script.Calculator;
import com.fr.script.CalculatorNameSpace;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.DependenceProvider;
import com.fr.stable.Primitive;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.html.Tag;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.WidgetSessionIDInfor;
import com.fr.web.output.html.HTMLOutlet;
import com.fr.web.output.html.chwriter.PageCellWriter;
import com.fr.xml.SynchronizedStyleList;

import java.awt.image.BufferedImage;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * 表单模板的sheet表. 
 */

public class FormElementCase extends AbstractElementCase implements TemplateElementCase, FormElementCaseProvider {
    public static final int DEFAULT_TOOLBAR_HEIGHT = 21; //工具栏的高度

    /**
     * Data source the form is executed against; getResultBook casts it to FormProvider, so any
     * other implementation fails there with a ClassCastException. toImage fills it from the
     * calculator when it is still null.
     */
    private TableDataSource datasource;
    private ReportAttrSet reportAttrSet = new ReportAttrSet();
    private WorkSheetAttr workSheetAttr = null;
    /**
     * Key used to find this case's result among the session's cached results. It is transient, so
     * Java serialization leaves it null, and getName then reports an empty string.
     */
    private transient String name;//启用名字

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        // Callers get an empty string, never null, while no name has been set.
        return name == null ? StringUtils.EMPTY : name;
    }

    /**
     * Created lazily, so callers always receive an object they can change in place;
     * setWorkSheetAttr may put null back, and the next call then replaces it again.
     */
    public WorkSheetAttr getWorkSheetAttr() {
        if (workSheetAttr == null) {
            workSheetAttr = new WorkSheetAttr();
        }

        return workSheetAttr;
    }

    public void setWorkSheetAttr(WorkSheetAttr workSheetAttr) {
        this.workSheetAttr = workSheetAttr;
    }

    /**
     * Runs the whole form only when nothing is cached yet under this case's name. Every result
     * report is then cached under its own report name, so one call also fills the cache for
     * sibling element cases of the same form, and their later calls return at once. para may be
     * null.
     */
    public void executeAll(WidgetSessionIDInfor sessionIDInfo, Map<String, Object> para) {
        if (sessionIDInfo.getElementCaseResult(name) != null) {
            return;
        }

        ResultWorkBook result = getResultBook(para);
        int len = result.getReportCount();

        for (int i = 0; i < len; i++) {
            FormElementCaseResultProvider report = (FormElementCaseResultProvider) result.getResultReport(i);

            sessionIDInfo.putElementCaseResult(result.getReportName(i), report);
        }
    }

    // 得到内嵌结果集模板执行结果
    private ResultWorkBook getResultBook(Map<String, Object> parameterMap) {
        // A null parameter map becomes an empty map, so the executer is never handed null.
        if (parameterMap == null) {
            parameterMap = Collections.EMPTY_MAP;
        }

        FormECSequenceExecuter executer = new FormECSequenceExecuter((FormProvider) datasource, parameterMap);
        return executer.execute();
    }

    public Object getCellElementValue(int column, int row) {
        CellElement ce = getCellElement(column, row);

        // A position without a cell yields an empty string rather than null.
        return ce == null ? StringUtils.EMPTY : ce.getValue();
    }

    /**
     * Gives the expand direction of the first result box produced from a cell reference string. It
     * returns 0 when this case has no cached result, when the reference is empty, when it resolves
     * to no boxes, or when that box has no expand attribute.
     */
    public int resolveExpandAttr(WidgetSessionIDInfor sessionIDInfo, String columnRow) {
        ElementCaseResultWorkSheet result = (ElementCaseResultWorkSheet) sessionIDInfo.getElementCaseResult(name);
        if (result == null || StringUtils.isEmpty(columnRow)) {
            return 0;
        }
        SE se = result.getSe();
        ColumnRowRange range = ColumnRowRange.columnRow2Range(ColumnRow.valueOf(columnRow));
        BoxCE[] boxes = se.resolveColumnRowRange(range);
        boolean isEmpty = ArrayUtils.isEmpty(boxes);
        return isEmpty ? 0 : getCellExpandDir(boxes[0]);
    }

    /**
     * Resolves a cell range against the cached result of this case. A namespace wrapping the
     * caller's calculator is pushed onto the cached calculator and any ColumnRow attribute on it
     * is dropped before the lookup. The try/finally removes the namespace even if resolution
     * throws. Returns null when nothing is cached.
     */
    public Object resolveVariable(WidgetSessionIDInfor sessionIDInfo, ColumnRowRange columnrow, CalculatorProvider ca) {
        ElementCaseResultWorkSheet result = (ElementCaseResultWorkSheet) sessionIDInfo.getElementCaseResult(name);
        if (result == null) {
            return null;
        }
        SE se = result.getSe();
        CalculatorNameSpace space = new CalculatorNameSpace((Calculator) ca);

        se.calculator.pushNameSpace(space);
        se.calculator.removeAttribute(ColumnRow.class);

        BoxCE[] boxes;
        try {
            boxes = se.resolveColumnRowRange(columnrow);
        } finally {
            // The cached calculator is shared by every later call, so the space goes again.
            se.calculator.removeNameSpace(space);
        }
        // Each box contributes its value once per spanned row or column in its expand direction: a
        // box expanding by column and spanning 3 columns adds its value 3 times, and a box
        // spanning 1 adds it once.
        int len = ArrayUtils.getLength(boxes);
        FArray<Object> listResult = new FArray<Object>();//算出的结果集
        for (int i = 0; i < len; i++) {
            Object _value = this.getCellValue(boxes[i]);
            int expandSize = getCellExpandSize(boxes[i]);
            for (int j = 0; j < expandSize; j++) {
                listResult.add(_value);
            }
        }
        return listResult;
    }

    /**
     * Formula cells contribute their computed result instead of the formula, and a null value
     * becomes Primitive.NULL, so the returned list never holds null.
     */
    private Object getCellValue(CellElement cell) {
        Object value = cell.getValue();

        if (value instanceof Formula) {
            value = ((Formula) value).getResult();
        }

        if (value == null) {
            value = Primitive.NULL;
        }

        return value;
    }

    private int getCellExpandDir(CellElement cell) {
        CellExpandAttr expand = cell.getCellExpandAttr();

        // Cells without an expand attribute count as direction 0.
        return expand == null ? 0 : (int) expand.getDirection();
    }

    private int getCellExpandSize(CellElement cell) {
        // 方向为1时按列扩展
        boolean isCol = getCellExpandDir(cell) == 1;

        // Only direction 1 uses the column span; every other direction, including 0 for a cell
        // without an expand attribute, uses the row span. For example, a cell merged over 1 column
        // and 2 rows with direction 0 gives 2.
        return isCol ? cell.getColumnSpan() : cell.getRowSpan();
    }

    /**
     * Returns EMPTY_PAGE when there is no session, and also when execution left nothing under this
     * case's name, for instance when no result report carries that name. executeAll does nothing
     * if a result is already cached.
     */
    public PageSetProvider generateNewPageSet(Map<String, Object> parameterMap, WidgetSessionIDInfor sessionIDInfo) {
        if (sessionIDInfo == null) {
            return PageSetProvider.EMPTY_PAGE;
        }

        executeAll(sessionIDInfo, parameterMap);
        FormElementCaseResultProvider result = sessionIDInfo.getElementCaseResult(name);

        if (result == null) {
            return PageSetProvider.EMPTY_PAGE;
        }

        return generateCachedPageset(result);
    }

    public PageSetProvider generateCachedPageset(FormElementCaseResultProvider result) {
        // This template's report settings are pushed onto the result before paging, so they apply
        // to the cached result as well.
        result.setReportSettings(getReportSettings());

        // The paper is Integer.MAX_VALUE FU in both directions with zero margins, so in practice
        // the whole result fits on one page rather than being split by paper size.
        UNIT max = FU.getInstance(Integer.MAX_VALUE);
        PaperSettingProvider paperSetting = initPaperSetting(max, max);
        return result.generateReportPageSet(paperSetting);
    }

    /**
     * 得到分页的某1页内容的HTML的json串.
     *
     * @param pageIndex      页码
     * @param req            请求信息
     * @param sessionIDInfor 同页面的session信息
     * @param writer         输出流
     * @param widgetName     控件的名字
     * @param pageSet        缓存的页面
     */
    public void toJsonTag(int pageIndex, HttpServletRequest req, SessionIDInfor sessionIDInfor, PrintWriter writer, String widgetName, PageSetProvider pageSet) {

        // pageIndex is one-based: 1 asks for the first page, index 0 in the page set.
        ReportPageProvider page = pageSet.getPage(pageIndex - 1);

        //告诉page指定分辨率,否则页面内容会显示过大
        page = page.deriveResolution(96);
        // A failure is logged and thrown on, so the request fails instead of answering nothing.
        // Otherwise the writer is flushed and closed, so the caller cannot write to it afterwards.
        try {
            // The repository is built at the same 96 dpi the page was derived to, so cell geometry
            // and output agree.
            JSONObject out = page.toJSONObject(new ReportRepositoryDeal(req, sessionIDInfor, 96));
            writer.write(out.toString());
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            throw new RuntimeException(e);
        }
        writer.flush();
        writer.close();
    }

    /**
     * 得到分页的某1页内容的HTML的Json串.
     *
     * @param pageIndex      页码
     * @param req            请求信息
     * @param sessionIDInfor 同页面的session信息
     * @param writer         输出流
     * @param widgetName     控件的名字
     * @param pageSet        缓存的页面
     */
    public void toHtmlTag(int pageIndex, HttpServletRequest req, SessionIDInfor sessionIDInfor, PrintWriter writer, String widgetName, PageSetProvider pageSet) {

        // pageIndex is one-based here as well.
        ReportPageProvider page = pageSet.getPage(pageIndex - 1);

        //告诉page指定分辨率,否则页面内容会显示过大
        page = page.deriveResolution(96);
        Tag resTag = createAndfillPageContentTag(sessionIDInfor, page, req, widgetName);

        JSONObject jo = new JSONObject();
        // A failure while filling the JSON is logged without its stack trace, and the object
        // written afterwards may lack one or both keys.
        try {
            // The response carries the rendered div under htmlTag and the page set's size under
            // totalPage.
            jo.put("htmlTag", resTag.toString());
            jo.put("totalPage", pageSet.size());

        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
        }
        writer.write(jo.toString());
        writer.flush();
        writer.close();
    }

    // 设置ReportPage,即通过给定ElementCase数据大小来设置合适的页面大小
    private PaperSettingProvider initPaperSetting(int width, int height) {
        // Pixel sizes are converted to units at 96 dpi, so 960 by 480 pixels becomes a paper 10 by
        // 5 inches.
        int resolution = 96;

        //当前的分辨率为resolution
        UNIT width_unit = FU.valueOfPix(width, resolution);
        UNIT height_unit = FU.valueOfPix(height, resolution);

        return initPaperSetting(width_unit, height_unit);
    }

    private PaperSettingProvider initPaperSetting(UNIT width, UNIT height) {
        // The paper setting is created by its registered name; margins are set to zero so the
        // whole paper size is available to the content.
        PaperSettingProvider ps = (PaperSettingProvider) StableFactory.createNewObject("PaperSetting");

        ps.setPaperSize(new PaperSize(width, height));
        ps.setMargin(new Margin(UNIT.ZERO, UNIT.ZERO, UNIT.ZERO, UNIT.ZERO));

        return ps;
    }

    /**
     * 创建并且填充,PageContent的Tag
     *
     * @param sessionIDInfor SessionIDInfo信息
     * @param page           报表页面信息
     * @param widgetName     控件的名字
     * @return 返回页面输出的Tag
     */
    private Tag createAndfillPageContentTag(SessionIDInfor sessionIDInfor, ReportPageProvider page, HttpServletRequest req, String widgetName) {
        //建立Tag的基本信息
        Tag resTag = new Tag("div").cls("pageContentDIV").ids(widgetName);

        // 以满足PageCellWriter的条件.
        Repository repo = new ReportRepositoryDeal(req, sessionIDInfor, 96);

        // The browser from the request decides whether the cell writer works in quirks mode.
        PageCellWriter pageCellWriter = new PageCellWriter(repo, 0, new ReportSettings(), false);
        pageCellWriter.setQuickModel(repo.getBrowser().isQuirksModel());
        writeContent(resTag, page, pageCellWriter, repo);

        return resTag;
    }

    // 写真实的内容
    private void writeContent(Tag resTag, ReportPageProvider page, PageCellWriter pageCellWriter, Repository repo) {
        // Some browsers need the wrapping div positioned relatively for zoom CSS to apply.
        if (repo.getBrowser().shouldRelativePosition4ZoomCSS()) {
            resTag.css("position", "relative");
        }

        HTMLOutlet outlet = new HTMLOutlet(page, pageCellWriter, repo);

        // A page without report page attributes has no frozen row or column.
        ColumnRow cr = (page.getReportPageAttr() == null ? null : page.getReportPageAttr().getFreezeColumnRow());

        outlet.setFrozenColumnRow(cr);

        outlet.setShowHeaderAndFooter(true);

        outlet.out(resTag);  //直接输出
    }

    /**
     * 读入XML.
     *
     * @param reader 可XML化读取者
     */
    @Override
    public void readXML(XMLableReader reader) {
        // The inherited reader sees every node first; the branches below then handle this class's
        // own child tags, and tags they do not name are left to the inherited reader alone.
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();

            if ("ElementCase".equals(tagName)) {
                readElementCase(reader);
            } else if ("CellElementList".equals(tagName)) {
                readCellElementList(reader);
            } else if ("ReportAttrSet".equals(tagName)) {
                // Both attribute objects are recreated if they are null, so reading never writes
                // into a missing target.
                if (reportAttrSet == null) {
                    reportAttrSet = new ReportAttrSet();
                }
                reader.readXMLObject(reportAttrSet);
            } else if ("WorkSheetAttr".equals(tagName)) {
                if (workSheetAttr == null) {
                    workSheetAttr = new WorkSheetAttr();
                }

                reader.readXMLObject(workSheetAttr);
            }
        }
    }

    private void readElementCase(XMLableReader reader) {
        // Child nodes inside an ElementCase wrapper are handed to the inherited reader, so content
        // nested in that wrapper is read as if it stood directly under this case.
        reader.readXMLObject(new XMLReadable() {
            /**
             * 读取.
             *
             * @param reader XML读取器
             */
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode()) {
                    FormElementCase.super.readXML(reader);
                }
            }
        });
    }

    private void readCellElementList(XMLableReader reader) {
        reader.readXMLObject(new XMLReadable() {
            /**
             * 读XML.
             *
             * @param reader XML读取器
             */
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode()) {
                    // Every child of CellElementList becomes a DefaultTemplateCellElement, is read
                    // from its node and is added with override set to false.
                    CellElement cell = new DefaultTemplateCellElement();
                    reader.readXMLObject(cell);
                    addCellElement(cell, false);
                }
            }
        });
    }

    /**
     * A null target is ignored. Otherwise this case's name becomes the block name of the target's
     * block, and the inherited clone without cells is copied into that block.
     */
    public void cloneWithoutCellCase(AbstractECReport abstractReport) throws CloneNotSupportedException {
        if (abstractReport == null) {
            return;
        }

        abstractReport.getBlock().setBlockName(this.getName());
        super.cloneWithoutCellCase(abstractReport.getBlock());
    }

    @Override
    protected CellElement createDefaultCellElementCase() {
        return new DefaultTemplateCellElement();
    }

    /**
     * 导出XML.
     *
     * @param writer 可XML化输出者
     */
    @Override
    public void writeXML(XMLPrintWriter writer) {
        // The attribute sets are written after the inherited content and only when non-null;
        // readXML recognises the same ReportAttrSet and WorkSheetAttr tags.
        super.writeXML(writer);

        if (reportAttrSet != null) {
            reportAttrSet.writeXML(writer);
        }

        if (workSheetAttr != null) {
            workSheetAttr.writeXML(writer);
        }
    }

    public void writeStyleXML(XMLPrintWriter writer) {
        // Styles go to and come from the shared list returned by getSynchronizedStyleList, not to
        // state held by this case.
        SynchronizedStyleList.getSynchronizedStyleList().xmlizeStyleList(writer);
    }

    public void readStyleXML(XMLableReader reader) {
        SynchronizedStyleList.getSynchronizedStyleList().deXmlizeStyleList(reader);
    }

    /**
     * 给 表单提供的 封装成图片接口
     */
    public BufferedImage toImage(Calculator ca, int width, int height) {
        // A missing data source is taken from the calculator's TableDataSource attribute before
        // the form is run.
        if (this.datasource == null) {
            this.setTabledataSource((TableDataSource) ca.getAttribute(TableDataSource.class));
        }

        //生成elementCase的执行结果
        ResultWorkBook result = getResultBook(Collections.EMPTY_MAP);
        //将执行后的结果集绘制成图片
        PageRWorkSheet elementCaseResult = new PageRWorkSheet();

        //取出与当前名字对应的结果sheet
        int len = result.getReportCount();
        // The result report whose name equals this case's name, ignoring case, is chosen; if none
        // matches, the empty PageRWorkSheet created above is drawn instead.
        for (int i = 0; i < len; i++) {
            if (ComparatorUtils.equalsIgnoreCase(result.getReportName(i), this.name)) {
                elementCaseResult = (PageRWorkSheet) result.getResultReport(i);
                break;
            }
        }

        // The paper is the requested pixel size at 96 dpi with zero margins, and only the first
        // page of the resulting page set becomes the image.
        PaperSettingProvider ps = initPaperSetting(width, height);
        PageSetProvider pageSet = elementCaseResult.generateReportPageSet(ps);
        ReportPageProvider page = pageSet.getPage(0);
        page = page.deriveResolution(96);
        return (BufferedImage) page.toImage(false, false);
    }

    public void setTabledataSource(TableDataSource tds) {
        this.datasource = tds;
    }

    public TableDataSource getTableDataSource() {
        return datasource;
    }

    /**
     * 是否是表单
     *
     * @return true
     */
    public boolean isElementCaseReport() {
        return true;
    }

    public void addCellElement(TemplateCellElement cell) {
        // The one-argument form always overrides an existing cell.
        addCellElement(cell, true);
    }

    public void addCellElement(TemplateCellElement cell, boolean override) {
        // A null cell is ignored.
        if (cell == null) {
            return;
        }
        super.addCellElement(cell, override);
    }

    public boolean removeCellElement(TemplateCellElement cell) {
        if (cell == null) {
            // Removing null counts as success.
            return true;
        }
        return super.removeCellElement(cell);
    }

    public TemplateCellElement getTemplateCellElement(int column, int row) {
        // -1 in either coordinate is rejected with an exception instead of being passed to the
        // inherited lookup.
        if (column == -1 || row == -1) {
            throw new UnsupportedOperationException();
        } else {
            return (TemplateCellElement) super.getCellElement(column, row);
        }
    }

    public TemplateCellElement removeTemplateCellElement(int column, int row) {
        if (column == -1 || row == -1) {
            throw new UnsupportedOperationException();
        } else {
            return (TemplateCellElement) super.removeCellElement(column, row);
        }
    }

    /**
     * Gathers the names every cell depends on through its value, when the value provides
     * dependences, its present and its highlight group. The HashSet removes duplicates, so a name
     * used by several cells appears once, and the array's order is unspecified.
     */
    public String[] dependence(CalculatorProvider ca) {
        Iterator<DefaultTemplateCellElement> it = cellIterator();
        List<String> allECDepends = new ArrayList<String>();
        while (it.hasNext()) {
            DefaultTemplateCellElement ce = it.next();
            // Value
            Object value = ce.getValue();
            if (value instanceof DependenceProvider) {
                String[] valueDep = ((DependenceProvider) value).dependence(ca);
                allECDepends.addAll(Arrays.asList(valueDep));
            }
            // Present
            Present present = ce.getPresent();
            if (present != null) {
                allECDepends.addAll(Arrays.asList(present.dependence(ca)));
            }
            // Highlight
            HighlightGroup highLight = ce.getHighlightGroup();
            if (highLight != null) {
                allECDepends.addAll(Arrays.asList(highLight.dependence(ca)));
            }
        }
        Set<String> removeRepeat = new HashSet<String>(allECDepends);
        return removeRepeat.toArray(new String[removeRepeat.size()]);
    }

    /**
     * Workbook-level access, headers, footers, the element case iterator and privilege control are
     * not supported by a form element case; each of these methods throws.
     */
    public FineBook getBook() {
        throw new UnsupportedOperationException();
    }

    public void setHeader(int reportPageType, ReportHF reportHF) {
        throw new UnsupportedOperationException();
    }

    public void setFooter(int reportPageType, ReportHF reportHF) {
        throw new UnsupportedOperationException();
    }

    public ReportHFProvider getHeader(int reportPageType) {
        throw new UnsupportedOperationException();
    }

    public ReportHFProvider getFooter(int reportPageType) {
        throw new UnsupportedOperationException();
    }

    /**
     * Report settings live in reportAttrSet, so they are stored to and read from XML with it.
     */
    public void setReportSettings(ReportSettingsProvider reportSettings) {
        reportAttrSet.setReportSettings(reportSettings);
    }

    public ReportSettingsProvider getReportSettings() {
        return reportAttrSet.getReportSettings();
    }

    public Iterator iteratorOfElementCase() {
        throw new UnsupportedOperationException();
    }

    public TemplateWorkBook getTemplateWorkBook() {
        throw new UnsupportedOperationException();
    }

    public void setTemplateWorkBook(TemplateWorkBook templateWorkBook) {
        throw new UnsupportedOperationException();
    }

    public WorkSheetPrivilegeControl getWorkSheetPrivilegeControl() {
        throw new UnsupportedOperationException();
    }

    public void setWorkSheetPrivilegeControl(WorkSheetPrivilegeControl workSheetPrivilegeControl) {
        throw new UnsupportedOperationException();
    }
}
