/*
 * Models one report sheet's grid: a CellCase of cell elements, a row-height list and a
 * column-width list (DynamicUnitList), an ordered list of floating elements, page attributes, and
 * per-row and per-column privilege maps keyed by index. Inserting or removing a row or column
 * first shifts the cells in the CellCase, then passes a MOD_COLUMN_ROW object through
 * __mod_column_row. That call resizes the height or width list and rewrites column-row references
 * held by cells, widgets, highlights, presents, hyperlinks, float elements and page attributes.
 * The fit-to-content methods grow row heights or column widths to PaintUtils' preferred size.
 * readXML, writeXML and clone carry the same state, and subclasses supply the concrete cell type
 * through createDefaultCellElementCase.
 */
package com.fr.report.elementcase;

import com.fr.base.DynamicUnitList;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.GraphHelper;
import com.fr.base.Style;
import com.fr.base.Utils;
import com.fr.base.chart.BaseChartCollection;
import com.fr.base.present.DictPresent;
import com.fr.base.present.FormulaPresent;
import com.fr.base.present.Present;
import com.fr.data.Dictionary;
import com.fr.data.impl.FormulaDictionary;
import com.fr.data.impl.FormulaDisplayDictionary;
import com.fr.form.event.Listener;
import com.fr.form.ui.DictionaryContainer;
import com.fr.form.ui.IframeEditor;
import com.fr.form.ui.TreeEditor;
import com.fr.form.ui.Widget;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralUtils;
import com.fr.general.data.Condition;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.js.JavaScript;
import com.fr.js.NameJavaScriptGroup;
import com.fr.page.ReportPageAttrProvider;
import com.fr.privilege.finegrain.ColumnRowPrivilegeControl;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.ExpandAttrElem;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cell.cellattr.CellInsertPolicyAttr;
import com.fr.report.cell.cellattr.CellPageAttr;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.cell.cellattr.highlight.DefaultHighlight;
import com.fr.report.cell.cellattr.highlight.Highlight;
import com.fr.report.cell.cellattr.highlight.HighlightAction;
import com.fr.report.cell.cellattr.highlight.HighlightGroup;
import com.fr.report.cell.cellattr.highlight.PresentHighlightAction;
import com.fr.report.cell.cellattr.highlight.ValueHighlightAction;
import com.fr.report.cellcase.CellCase;
import com.fr.report.cellcase.DefaultCellCase;
import com.fr.report.core.PaintUtils;
import com.fr.report.elementcase.mod.InsertColumnMOD;
import com.fr.report.elementcase.mod.InsertDeleteRowOrColumnAction;
import com.fr.report.elementcase.mod.InsertRowMOD;
import com.fr.report.elementcase.mod.RemoveColumnMOD;
import com.fr.report.elementcase.mod.RemoveRowMOD;
import com.fr.report.web.button.write.AppendRowButton;
import com.fr.report.web.button.write.DeleteRowButton;
import com.fr.script.Calculator;
import com.fr.stable.FormulaProvider;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.PT;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UNITConstants;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.ReportXMLUtils;

import java.awt.Font;
import java.awt.FontMetrics;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * elementcase包: 操作"抽象单元格元素列表"的Model.
 * 持有的字段有:
 * 1. 抽象单元格元素列表、行高列宽列表、浮动元素列表、页面属性、行列权限等.
 */

public abstract class AbstractElementCase implements ElementCase, XMLable {
    public static final String XML_TAG = "AbsEC";

    /**
     * Number of entries the row-height list is created with; each starts at the default row
     * height.
     */
    private static final int INIT_ROW_NUMBER = 50;

    /**
     * Number of entries the column-width list is created with; each starts at the default column
     * width.
     */
    public static final int INIT_COLUMN_NUMBER = 20;

    //转换兼容性用的系数
    private static final int FACTOR_FOR_COMPATIBLE = 10;

    // 单元格格子
    protected CellCase cellcase;
    // 页面属性
    protected ReportPageAttrProvider reportPageAttr = null;
    // 浮动Element
    protected List<FloatElement> floatElementList;
    // 每行的行高
    private DynamicUnitList rowHeightList_DEC;
    // 每列的列宽
    private DynamicUnitList columnWidthList_DEC;

    // 列权限
    private HashMap<Integer, ColumnRowPrivilegeControl> columnPrivilegeControl;
    // 行权限
    private HashMap<Integer, ColumnRowPrivilegeControl> rowPrivilegeControl;

    // 子类必须有一个无参的构造函数
    protected AbstractElementCase() {
        // The constructor gives every collection field a value: an empty DefaultCellCase, page
        // attributes built through StableFactory from the "ReportPageAttr" key, an empty float
        // list, pre-sized height and width lists and empty privilege maps.
        cellcase = new DefaultCellCase();
        reportPageAttr = (ReportPageAttrProvider) StableFactory.createXmlObject("ReportPageAttr");
        floatElementList = new ArrayList<FloatElement>();
        
        rowHeightList_DEC = new DynamicUnitList(UNITConstants.DEFAULT_ROW_HEIGHT, INIT_ROW_NUMBER);
        columnWidthList_DEC = new DynamicUnitList(UNITConstants.DEFAULT_COL_WIDTH, INIT_COLUMN_NUMBER);
        
        columnPrivilegeControl = new HashMap<Integer, ColumnRowPrivilegeControl>();
        rowPrivilegeControl = new HashMap<Integer, ColumnRowPrivilegeControl>();
    }


    public ReportPageAttrProvider getReportPageAttr() {
        return this.reportPageAttr;
    }

    public void setReportPageAttr(ReportPageAttrProvider reportPageAttr) {
        this.reportPageAttr = reportPageAttr;
    }
    
    
    /**
     * Creates the column's control on first use and stores it in the map, so repeated calls for
     * the same column add roles to one shared object.
     */
    public void addColumnPrivilegeControl(int column, String selectedRole){
    	ColumnRowPrivilegeControl cpc = columnPrivilegeControl.get(column);
    	if(cpc == null){
    		cpc = new ColumnRowPrivilegeControl(column);
    		columnPrivilegeControl.put(column, cpc);
    	}
    	cpc.addInvisibleRole(selectedRole);
    }
    
    /**
     * Does nothing when the column has no control; the control stays in the map even after its
     * last role is removed.
     */
    public void removeColumnPrivilegeControl(int column, String selectedRole){
    	ColumnRowPrivilegeControl cpc = columnPrivilegeControl.get(column);
    	if(cpc != null){
    		cpc.removeInvisibleRole(selectedRole);
    	}
    }
    
    public void removeRowPrivilegeControl(int row, String selectedRole){
    	ColumnRowPrivilegeControl cpc = rowPrivilegeControl.get(row);
    	if(cpc != null){
    		cpc.removeInvisibleRole(selectedRole);
    	}
    }
    
    /**
     * When the row has no control, returns a fresh ColumnRowPrivilegeControl that is not stored,
     * so changes made to it are not kept; use addRowPrivilegeControl to record roles.
     */
    public ColumnRowPrivilegeControl getRowPrivilegeControl(int row){
    	ColumnRowPrivilegeControl cpc = rowPrivilegeControl.get(row);
    	return cpc == null ? new ColumnRowPrivilegeControl() : cpc;
    }
    
    public ColumnRowPrivilegeControl getColumnPrivilegeControl(int column){
    	ColumnRowPrivilegeControl cpc = columnPrivilegeControl.get(column);
    	return cpc == null ? new ColumnRowPrivilegeControl() : cpc;
    }
    
    /**
     * Same lazy create-and-store pattern as addColumnPrivilegeControl, applied to the row map.
     */
    public void addRowPrivilegeControl(int row, String selectedRole){
    	ColumnRowPrivilegeControl cpc = rowPrivilegeControl.get(row);
    	if(cpc == null){
    		cpc = new ColumnRowPrivilegeControl(row);
    		rowPrivilegeControl.put(row, cpc);
    	}
    	cpc.addInvisibleRole(selectedRole);
    }

    /**
     * 加入一个对象，override=false表示不替代原来的对象，否则替代原来的对象
     * @param cell  单元格
     * @param override true表示替代原来的对象，false表示不替代
     */
    @Override
	public void addCellElement(CellElement cell, boolean override) {
        cellcase.add(cell, override);
    }

    /**
     * 获取单元格的值
     * @param column  列
     * @param row 行
     * @return 单元格的值
     */
    @Override
	public Object getCellValue(int column, int row) {
        CellElement ce = (CellElement) cellcase.get(column, row);
        return (ce != null) ? ce.getValue() : null;
    }

    /**
     * 重新设置单元格的值
     * @param column  列
     * @param row 行
     * @param newValue 设置的值
     */
    @Override
	public void setCellValue(int column, int row, Object newValue) {
        // An existing cell is changed in place; otherwise a new cell comes from the subclass
        // factory, is placed at (column, row) and is added with override true.
        CellElement ce = (CellElement) cellcase.get(column, row);
            if (ce != null) {
                ce.setValue(newValue);
                return;
            }
            //如果原来不存在当前单元格，就创建一个依样的，值为传递进来的值
        CellElement cell = createDefaultCellElementCase();
            cell.setColumn(column);
            cell.setRow(row);
            cell.setValue(newValue);
        cellcase.add(cell, true);
    }

    /**
     * 获取单元格
     * @param column  列
     * @param row 行
     * @return 单元格
     */
    @Override
	public CellElement getCellElement(int column, int row) {
        return (CellElement) cellcase.get(column, row);
    }

    /**
     * 将单元格删除
     * @param cell 单元格
     * @return 是否删除成功
     */
    @Override
	public boolean removeCellElement(CellElement cell) {
        // A null cell counts as success. Otherwise the cell is removed only when the object stored
        // at its own column and row is this same instance, so a different cell at that position is
        // left alone and false is returned.
        if (cell == null) {
            return true;
        } else if (cellcase.get(cell.getColumn(), cell.getRow()) == cell) {
            cellcase.removeCell(cell.getColumn(), cell.getRow());
            return true;
        }
        return false;
    }

    /**
     * 将指定位置的单元格元素移除掉
     * @param column  列
     * @param row 行
     * @return 移除单元格
     */
    @Override
	public CellElement removeCellElement(int column, int row) {
        return (CellElement) cellcase.removeCell(column, row);
    }

    /**
     * 移除所有单元格
     */
    @Override
	public void removeAllCellElements() {
        cellcase.clear();
    }


    /**
     * 移除行
     * @param rowIndex 移除行标
     */
    @Override
	public void removeRow(int rowIndex) {
        // The cells are shifted first, then RemoveRowMOD shrinks the row-height list and rewrites
        // references; the same order holds for the other three insert and remove methods.
        cellcase.removeRow(rowIndex);
        __mod_column_row(new RemoveRowMOD(rowIndex, this.getRowHeightList_DEC()));
    }

    /**
     * 移除列
     * @param columnIndex 移除列标
     */
    @Override
	public void removeColumn(int columnIndex) {
        cellcase.removeColumn(columnIndex);
        __mod_column_row(new RemoveColumnMOD(columnIndex, this.getColumnWidthList_DEC()));
    }

    /**
     * 插入行
     * @param rowIndex 插入行标
     */
    @Override
	public void insertRow(int rowIndex) {
        cellcase.insertRow(rowIndex);
        __mod_column_row(new InsertRowMOD(rowIndex, this.getRowHeightList_DEC()));
    }

    /**
     * 插入列
     * @param columnIndex 插入列标
     */
    @Override
	public void insertColumn(int columnIndex) {
        cellcase.insertColumn(columnIndex);
        __mod_column_row(new InsertColumnMOD(columnIndex, this.getColumnWidthList_DEC()));
    }

    /**
     * 获取列数
     * @return 列数
     */
    @Override
	public int getColumnCount() {
        return cellcase.getColumnCount();
    }

    /**
     * 获取行数
     * @return 行数
     */
    @Override
	public int getRowCount() {
        return cellcase.getRowCount();
    }

    /**
     * 遍历单元格
     * @return 单元格遍历迭代器
     */
    @Override
	public Iterator cellIterator() {
        return cellcase.cellIterator();
    }

    /**
     * 返回单元格
     * @param column  列
     * @param row 行
     * @param width  宽度
     * @param height 行高
     * @return 单元格迭代器
     */
    @Override
	public Iterator intersect(int column, int row, int width, int height) {
        return cellcase.intersect(column, row, width, height);
    }

    /**
     * 返回列的迭代
     * @param columnIndex 列标
     * @return 返回列迭代器
     */
    @Override
	public Iterator getColumn(int columnIndex) {
        return cellcase.getColumn(columnIndex);
    }

    /**
     * 返回行的迭代
     * @param rowIndex 行标
     * @return 返回行迭代
     */
    @Override
	public Iterator getRow(int rowIndex) {
        return cellcase.getRow(rowIndex);
    }

    /**
     * 整合单元格元素
     * @param rowFrom 合并起始行标
     * @param rowTo 合并结束行标
     * @param colFrom 合并起始列标
     * @param colTo 合并结束列标
     */
    @Override
	public void merge(int rowFrom, int rowTo, int colFrom, int colTo) {
        //不直接替换，而是更新所有的列、行、列跨度、行跨度
        CellElement targetCellElement = null;
        // Scans the range row by row, left to right, and removes every cell found; the first one
        // found becomes the merged cell. Example: merging rows 0-1, columns 0-2 when only (col 1,
        // row 1) holds a cell moves that cell to (0, 0) with column span 3 and row span 2. If the
        // range is empty, a blank default cell gets that span. The merged cell is added with
        // override true.
        CellElement ce = null;
        //以左上角为主进行合并
        for (int ri = rowFrom; ri <= rowTo; ri++) {
            for (int ci = colFrom; ci <= colTo; ci++) {
                if ((ce = (CellElement) cellcase.get(ci, ri)) != null) {
                    if (targetCellElement == null) {
                        targetCellElement = ce;
                    }
                    cellcase.removeCell(ce.getColumn(), ce.getRow());
                }
            }
        }
        if (targetCellElement != null) {
            targetCellElement.setColumn(colFrom);
            targetCellElement.setRow(rowFrom);
            targetCellElement.setColumnSpan(colTo - colFrom + 1);
            targetCellElement.setRowSpan(rowTo - rowFrom + 1);
        } else {
            CellElement cell = createDefaultCellElementCase();
            cell.setColumn(colFrom);
            cell.setRow(rowFrom);
            cell.setColumnSpan(colTo - colFrom + 1);
            cell.setRowSpan(rowTo - rowFrom + 1);
            cell.setValue(null);
            targetCellElement = cell;
        }
        cellcase.add(targetCellElement, true);
    }

    //重算单元格
    @Override
	public void recalculateCellCase() {
        // Guarded because setCellCase can leave the field null.
        if (cellcase != null) {
            cellcase.recalculate();
        }
    }

    /**
     * 设置单元格
     * @param cellCase 设置单元格
     */
    @Override
	public void setCellCase(CellCase cellCase) {
        this.cellcase = cellCase;
    }

    /**
     * 获取单元格
     * @return 获取单元格
     */
    @Override
	public CellCase getCellCase() {
        return this.cellcase;
    }

    /**
     * 单元格转移缓存
     * @param maxCount  最大单元格数
     * @param activePoolCount 缓存池数量
     * @param cacheFirst 是否第一次缓存
     */
    @Override
	public void cacheCellElement(int maxCount, int activePoolCount, boolean cacheFirst) {
        // Passes the caching limits straight to the CellCase; releaseCellElementCache undoes it.
        cellcase.toCache(maxCount, activePoolCount, cacheFirst);
    }

    /**
     * 释放缓存
     */
    @Override
	public void releaseCellElementCache() {
        cellcase.releaseCache();
    }

    // 加入单元格并替代原来的对象
    @Override
	public void addCellElement(CellElement cell) {
        addCellElement(cell, true);
    }


    /**
     * 调整时重新计算所有的表达式并刷新
     *
     * @param mod 对象、列、行
     * @return 对象、列、行
     */
    @Override
    public Object __mod_column_row(MOD_COLUMN_ROW mod) {

        // A null mod, or one whose intercept() is true, changes nothing and returns null.
        // Otherwise the width or height list is adjusted first, then every reference holder is
        // rewritten, and the mod itself is returned.
        if (mod == null || mod.intercept()) {
            return null;
        }
        // 修改完这个就需要刷新了
        mod.mod_cwidth_rheight();

        // Every cell goes through insertChangeCellElement, so any attribute that stores a
        // column-row reference must be handled there, or it keeps its old index after an insert or
        // delete.
        Iterator ceIt = cellIterator();

        while (ceIt.hasNext()) {
            CellElement cellElement = (CellElement) ceIt.next();
            insertChangeCellElement(cellElement, mod);
        }

        // Float elements only hold references in chart collections, formula values and hyperlinks,
        // so only those are rewritten.
        Iterator<FloatElement> floatIt = floatIterator();
        while (floatIt.hasNext()) {
            FloatElement fe = floatIt.next();
            Object value = fe.getValue();
            if (value instanceof BaseChartCollection) {
                BaseChartCollection cc = (BaseChartCollection) value;
                cc.modFormulaString(mod);
            } else if (value instanceof Formula) {
                ((Formula) value).modColumnRow(mod);
            }

            dealWithHyperLink(fe.getNameHyperlinkGroup(), mod);
        }

        // Only insert and delete actions move page-level attributes; any other mod leaves
        // reportPageAttr untouched.
        if (mod instanceof InsertDeleteRowOrColumnAction) {
            ((InsertDeleteRowOrColumnAction) mod).mod_pageAttr(reportPageAttr);
        }

        return mod;
    }

    /**
     * Applies the mod to each part of one cell that can hold a reference: the formula value, the
     * expand attribute, the GUI attribute, a DSColumn condition, a chart value and the hyperlinks.
     * Template cells also have their widget, highlight group, present and insert-policy attribute
     * rewritten.
     */
    private void insertChangeCellElement(CellElement cellElement, MOD_COLUMN_ROW mod) {
        Object value = cellElement.getValue();
        dealFormulaWithValue(value, mod);

        //扩展
        if (cellElement instanceof ExpandAttrElem) {
            CellExpandAttr ceAttr = ((ExpandAttrElem) cellElement).getCellExpandAttr();
            if (ceAttr != null) {
                ceAttr.modColumnRow(mod);
            }
        }

        CellGUIAttr cellGUIAttr = cellElement.getCellGUIAttr();
        if (cellGUIAttr != null) {
            cellGUIAttr.modColumnRow(mod);
        }

        // The condition is handed to mod_object and the result is discarded, so only in-place
        // changes to the condition take effect.
        if (value instanceof DSColumn) {
            //FM
            Condition condition = ((DSColumn) value).getCondition();
            mod.mod_object(condition);
        }

        if (value instanceof BaseChartCollection) {
            ((BaseChartCollection) value).modFormulaString(mod);
        }

        if (cellElement instanceof TemplateCellElement) {
            TemplateCellElement templateCellElement = (TemplateCellElement) cellElement;
            dealWithWidget(templateCellElement.getWidget(), mod);
            dealWithHighlightGroup(templateCellElement.getHighlightGroup(), mod);
            dealWithPresent(templateCellElement.getPresent(), mod);
            CellInsertPolicyAttr cellInsertPolicyAttr = templateCellElement.getCellInsertPolicyAttr();
            if (cellInsertPolicyAttr != null) {
                cellInsertPolicyAttr.modColumnRow(mod);
            }
        }


        dealWithHyperLink(cellElement.getNameHyperlinkGroup(), mod);
    }

    /**
     * Cells and float elements without hyperlinks pass null; that case is skipped.
     */
    private void dealWithHyperLink(NameJavaScriptGroup nameHyperlink_array, MOD_COLUMN_ROW mod) {
        if (nameHyperlink_array == null) {
            return;
        }
        nameHyperlink_array.modFormulaString(mod);
    }

    // 值为公式时修改其中的行列引用
    private void dealFormulaWithValue(Object value, MOD_COLUMN_ROW mod) {
        if (value instanceof Formula) {
            ((Formula) value).modColumnRow(mod);
        }
    }

    /**
     * A formula present whose content contains a single quote is left unchanged. Any other formula
     * string is replaced by mod_fm_statement's rewritten text. A dictionary present is handled by
     * dealWithDictionary.
     */
    private void dealWithPresent(Present present, MOD_COLUMN_ROW mod) {
        if (present instanceof FormulaPresent) {
            if (((FormulaPresent) present).getFormulaContent().indexOf("'") != -1) {
                return;
            }
            ((FormulaPresent) present).setFormulaContent(mod.mod_fm_statement(((FormulaPresent) present).getFormulaContent()));
        } else if (present instanceof DictPresent) {
            dealWithDictionary(((DictPresent) present).getDictionary(), mod);
        }
    }

    /**
     * FormulaDisplayDictionary is tested first, so an object matching it never reaches the
     * FormulaDictionary branch. For a FormulaDictionary, the produce and execute formula strings
     * are rewritten only when non-empty.
     */
    private void dealWithDictionary(Dictionary dictionary, MOD_COLUMN_ROW mod) {
        if (dictionary == null) {
            return;
        }

        if (dictionary instanceof FormulaDisplayDictionary) {
            FormulaProvider formula = ((FormulaDisplayDictionary) dictionary).getFormula();
            if (formula != null) {
                formula.modColumnRow(mod);
            }
        } else if (dictionary instanceof FormulaDictionary) {
            FormulaDictionary formulaDictionary = (FormulaDictionary) dictionary;
            String produceFormula = formulaDictionary.getProduceFormula();
            if (StringUtils.isNotEmpty(produceFormula)) {

                formulaDictionary.setProduceFormula(mod.mod_fm_statement(produceFormula));
            }

            String excuteFormula = formulaDictionary.getExcuteFormula();
            if (StringUtils.isNotEmpty(excuteFormula)) {

                formulaDictionary.setExcuteFormula(mod.mod_fm_statement(excuteFormula));
            }
        }
    }


    /**
     * Delete-row and append-row buttons have their fix cell remapped with mod_columnrow. A
     * TreeEditor's dictionary and an IframeEditor's parameter values are remapped too.
     */
    private void dealWithWidget(Widget widget, MOD_COLUMN_ROW mod) {
        if (widget == null) {
            return;
        }
        // 删除行和追加行的按钮有固定点，行列改变后也需要改变固定点
        if (widget instanceof DeleteRowButton) {
            ((DeleteRowButton) widget).setFixCell(mod.mod_columnrow(((DeleteRowButton) widget).getFixCell()));
        } else if (widget instanceof AppendRowButton) {
            ((AppendRowButton) widget).setFixCell(mod.mod_columnrow(((AppendRowButton) widget).getFixCell()));
        } else if (widget instanceof TreeEditor) {
            dealWithDictionary(((TreeEditor) widget).getDictionary(), mod);
        } else if (widget instanceof IframeEditor) {
            ParameterProvider[] parameters = ((IframeEditor) widget).getParameters();
            for (int i = 0; i < parameters.length; i++) {
                ParameterProvider para = parameters[i];
                if (para != null) {
                    para.setValue(mod.mod_object(para.getValue()));
                }
            }
        }
        //带数据字典的控件由父类统一处理
        if (widget instanceof DictionaryContainer) {
            dealWithDictionary(((DictionaryContainer) widget).getDictionary(), mod);
        }

        // The parameters of every listener's JavaScript action are remapped through mod_object; a
        // null parameter array is skipped by the loop condition.
        int size = widget.getListenerSize();
        for (int i = 0; i < size; i++) {
            Listener listener = widget.getListener(i);
            JavaScript js = listener.getAction();
            ParameterProvider[] parameters = js.getParameters();
            for (int j = 0; parameters != null && j < parameters.length; j++) {
                ParameterProvider para = parameters[j];
                if (para != null) {
                    para.setValue(mod.mod_object(para.getValue()));
                }
            }
        }
    }

    //highlight里的条件/单元格样式是有可能包括目标行列的信息的。
    //需要修改。
    private void dealWithHighlightGroup(HighlightGroup highlightGroup, MOD_COLUMN_ROW mod) {
        // Only DefaultHighlight entries are handled. Each condition goes through mod_object,
        // formula values in value actions are rewritten, and presents in present actions go
        // through dealWithPresent, so its single-quote rule applies here too.
        if (highlightGroup == null) {
            return;
        }
        for (int i = 0; i < highlightGroup.size(); i++) {
            Highlight highlight = highlightGroup.getHighlight(i);
            if (highlight instanceof DefaultHighlight) {
                Condition condition = ((DefaultHighlight) highlight).getCondition();
                mod.mod_object(condition);
                for (int j = 0; j < ((DefaultHighlight) highlight).actionCount(); j++) {
                    HighlightAction highlightAction = ((DefaultHighlight) highlight).getHighlightAction(j);
                    if (highlightAction instanceof ValueHighlightAction) {
                        Object o = ((ValueHighlightAction) highlightAction).getValue();
                        if (o instanceof Formula) {
                            ((Formula) o).modColumnRow(mod);
                        }
                    }
                    if (highlightAction instanceof PresentHighlightAction) {
                        Present present = ((PresentHighlightAction) highlightAction).getPresent();
                        dealWithPresent(present, mod);
                    }
                }
            }
        }
    }

    @Override
	public FU getRowHeight(int row) {
        return getRowHeightList_DEC().get(row);
    }

    @Override
	public void setRowHeight(int row, UNIT newValue) {
        // Null or negative heights are stored as zero, e.g. a height of -5 FU becomes UNIT.ZERO; a
        // zero height is what the fit-to-content methods treat as a hidden row.
        if (newValue == null || newValue.less_than_zero()) {
            newValue = UNIT.ZERO;
        }
        
        getRowHeightList_DEC().set(row, newValue);
    }


    @Override
	public FU getColumnWidth(int column) {
        return getColumnWidthList_DEC().get(column);
    }

    @Override
	public void setColumnWidth(int column, UNIT newValue) {
        // Same clamping as setRowHeight: null or negative widths become zero, which the fit
        // methods treat as a hidden column.
        if (newValue == null || newValue.less_than_zero()) {
            newValue = UNIT.ZERO;
        }
        
        getColumnWidthList_DEC().set(column, newValue);
    }

    /**
     * 浮动Element
     *
     * @param floatElement 浮动
     */
    public void addFloatElement(FloatElement floatElement) {
        // List order is stacking order: bringFloatElementToFront moves an element to the end and
        // sendFloatElementToBack moves it to index 0.
        if (floatElementList == null) {
            floatElementList = new ArrayList<FloatElement>();
        }
        floatElementList.add(floatElement);
    }

    /**
     * 根据名字获取浮动表格
     *
     * @param name 名字
     * @return 浮动表格
     */
    public FloatElement getFloatElement(String name) {
        // A linear scan that returns the first element whose name matches, or null when none does.
        int floatElementSize = floatElementList.size();
        for (int i = 0; i < floatElementSize; i++) {
            FloatElement floatElement = floatElementList.get(i);
            if (ComparatorUtils.equals(floatElement.getName(), name)) {
                return floatElement;
            }
        }
        return null;
    }

    /**
     * 浮动表格迭代器
     *
     * @return 浮动表格迭代器
     */
    public Iterator<FloatElement> floatIterator() {
        return floatElementList.iterator();
    }
    
    /**
     * 删除单元格
     * @param name 单元格名字
     * @return  删除的单元格
     */
    public FloatElement removeFloatElement(String name) {
        // 删除应该从后往前遍历，这样可以直接删除。
        for (int i = floatElementList.size() - 1; i >= 0; i--) {
        	// Because the scan runs backward, the element removed and returned is the last one
        	// with a matching name.
        	FloatElement floatElement = floatElementList.get(i);
            if (ComparatorUtils.equals(floatElement.getName(), name)) {
                floatElementList.remove(i);
                return floatElement;
            }
        }
        return null;
    }

    /**
     * 删除单元格
     * @param floatElement  单元格
     * @return 是否删除成功
     */
    public boolean removeFloatElement(FloatElement floatElement) {
        // The indexOf check only decides whether to try; remove(Object) then removes the first
        // equal element, and false is returned when none exists.
        int index = floatElementList.indexOf(floatElement);
        boolean rv = false;
        if(index >= 0){
            rv = floatElementList.remove(floatElement);
        }
        return rv;
    }
    
    /**
     * 移除所有单元格
     */
    public void removeAllFloatElements() {
        floatElementList.clear();
    }

    /**
     * 单元格移到最上层
     * @param floatElement  单元格
     */
    public void bringFloatElementToFront(FloatElement floatElement) {
        // No-op when the element is absent or already last; otherwise it is moved to the end of
        // the list.
        int oldIndex = floatElementList.indexOf(floatElement);
        if (oldIndex != -1 && oldIndex != floatElementList.size() - 1) {
            floatElementList.remove(oldIndex);
            floatElementList.add(floatElement);
        }
    }

    /**
     * 单元格移到最下层
     * @param floatElement  单元格
     */
    public void sendFloatElementToBack(FloatElement floatElement) {
        // No-op when the element is absent or already first; otherwise it is moved to index 0.
        int oldIndex = floatElementList.indexOf(floatElement);
        if (oldIndex != -1 && oldIndex != 0) {
            floatElementList.remove(oldIndex);
            floatElementList.add(0, floatElement);
        }
    }
    
    /**
     * 单元格移动向前
     * @param floatElement  单元格
     */
    public void bringFloatElementForward(FloatElement floatElement) {
        // Moves up one step by swapping with the next element, e.g. index 2 of 5 becomes index 3;
        // the last element stays put.
        int oldIndex = floatElementList.indexOf(floatElement);
        if (oldIndex != -1 && oldIndex != floatElementList.size() - 1) {
        	Utils.swapElementsInList(floatElementList, oldIndex, oldIndex + 1);
        }
    }
    
    /**
     * 单元格向后移动
     * @param floatElement  单元格
     */
    public void sendFloatElementBackward(FloatElement floatElement) {
        // Moves down one step by swapping with the previous element; the first element stays put.
        int oldIndex = floatElementList.indexOf(floatElement);
        if (oldIndex != -1 && oldIndex != 0) {
        	Utils.swapElementsInList(floatElementList, oldIndex, oldIndex - 1);
        }
    }

    /**
     * 单元格智能调整行高
     * @param cellElement  单元格
     */
    public void shrinkTOFitRowHeightForCellElement(CellElement cellElement) {
        if (cellElement == null) {
            return;
        }
        int row = cellElement.getRow();
        int rowSpan = cellElement.getRowSpan();
        // Takes the spanned height from row up to row + rowSpan; when this total is zero, the rows
        // are treated as hidden and nothing changes.
        long rowHeight = getRowHeightList_DEC().getRangeValue(row, row + rowSpan).toFU();
        if(rowHeight == 0){
        	//行高为0时不调整
        	return;
        }
        // When the spanned width is below the threshold checked by isLessFive, the height is left
        // unchanged.
        long colWidth = getColumnWidthList_DEC().getRangeValue(cellElement.getColumn(),
                cellElement.getColumn() + cellElement.getColumnSpan()).toFU();
        if(isLessFive(colWidth)){
        	//列宽过小时不再调整
        	return;
        }
        // The preferred height is measured at the current spanned width, so the result depends on
        // the column widths at call time.
        long preferredHeight = PaintUtils.analyzeCellElementPreferredHeight(cellElement, FU.getInstance(colWidth)).toFU();
        // A single row only grows, never shrinks, and only when its height is above zero. With a
        // current height of 400000 FU, a preferred height of 600000 gives 600000, while a
        // preferred height of 300000 keeps 400000.
        if (rowSpan == 1) {
            if (getRowHeightList_DEC().get(row).more_than_zero()) { //行高不为0的情况下才改变
                getRowHeightList_DEC().setToFU(row, Math.max(preferredHeight, getRowHeightList_DEC().get(row).toFU()));
            }
        } else {
            shrinkMultiRow(cellElement, row, rowSpan, rowHeight, preferredHeight);
        }
    }

	private boolean isLessFive(long colWidth) {
		// Strict comparison: a width of exactly 190500 FU is still adjusted.
		return colWidth < 190500;
	}

	/**
	 * Spreads (preferred minus current total) evenly over the spanned rows whose height is above
	 * zero, then adds 1 FU to each of the first such rows until the remainder is used. Example:
	 * heights 100, 0, 100 and preferred 305 give extra 105, displayRow 2 and +52 each, so 152, 0,
	 * 152; the remainder of 1 turns the first row into 153, for a total of 305. Nothing happens
	 * when extra is zero or less.
	 */
	private void shrinkMultiRow(CellElement cellElement, int row, int rowSpan,
			long rowHeight, long preferredHeight) {
		long extraHeight = preferredHeight - rowHeight;
        int lastRowIndex = row + rowSpan - 1;
        // The caller returns early when the spanned total is zero, which keeps displayRow above
        // zero as long as heights are non-negative.
        int displayRow = rowSpan;
        if (extraHeight > 0) {
        	for (int i = row; i <= lastRowIndex; i++) {//统计跨度的行数内，行高为0的个数，这些行行高不变化
        		if (getRowHeightList_DEC().get(i).equal_zero()) {
        			displayRow--;
        		}
        	}
            // 多出的高度在各行间等分
            for (int j = row; j <= lastRowIndex; j++) {
            	if (getRowHeightList_DEC().get(j).more_than_zero()) { //如果不为0， 行高扩大        		        	
            		getRowHeightList_DEC().setToFU(j, getRowHeightList_DEC().get(j).toFU() + extraHeight / displayRow);
            	}
            }
            int r = 0; //对剩下的逐个平均, 行高不为0， 其余行不变
            for (int j = row; j <= lastRowIndex && r < extraHeight % displayRow; j++) {
            	if (getRowHeightList_DEC().get(j).more_than_zero()) { //如果不为0， 行高扩大
            		getRowHeightList_DEC().setToFU(j, getRowHeightList_DEC().get(j).toFU() + 1); 
            		r++;
            	}
            }
            //智能调整后对普通样式多跨行来些特殊的修正
            specialShrinkTOFitRowHeight(cellElement, displayRow, row, lastRowIndex);
        }
	}

    /**
     * Height of one text line in FU: the font is scaled to resolution 96, its metrics height in
     * pixels is converted at 96, and the style's line spacing in points is added. A cell without a
     * style uses Style.DEFAULT_STYLE.
     */
    private long getSingleLineHeight(CellElement cellElement) {
        Style style = cellElement.getStyle();
        if (style == null) {
            style = Style.DEFAULT_STYLE;
        }
        Font frFont = style.getFRFont().applyResolutionNP(96);
        FontMetrics cellFM = GraphHelper.getFontMetrics(frFont);
        FU fontHeight = FU.valueOfPix(cellFM.getHeight(), 96);
        return new PT(style.getLineSpacing()).add(fontHeight).toFU();
    }
    
    /**
     * 对于普通样式的多跨行的特殊处理：行高修改至行高 = n * (字体 + 行间距)
     **/
    private void specialShrinkTOFitRowHeight(CellElement cellElement, int displayRow, int row, int lastRowIndex){
        CellPageAttr cellPageAttr = cellElement.getCellPageAttr();
        Style style = cellElement.getStyle();
        if (style == null) {
            style = Style.DEFAULT_STYLE;
        }
        // Applies only when the cell has page attributes with repeat off, no rotation, no vertical
        // text and text style 0, and when more than one visible row is spanned; a null
        // CellPageAttr skips it.
        boolean nrepeat = cellPageAttr != null && !cellPageAttr.isRepeat(); //不横向拉伸
        if(nrepeat && style.getRotation() == 0 && style.getVerticalText() == 0 
        		  && style.getTextStyle() == 0){
            if(displayRow != 1){
                long line_height = getSingleLineHeight(cellElement);//得到单行高度
                long offset_y = new PT(style.getSpacingBefore()).toFU();
                long last_offset = 0;
                // Each visible row is padded so that its height minus the previous row's
                // carry-over is a whole number of lines, and that carry-over is then taken off the
                // row. Example with a line height of 100 and no spacing before: a row of 250 gets
                // an offset of 50 and becomes 300. The next row of 230 computes mod(180, 100) =
                // 80, offset 20, and becomes 230 + 20 - 50 = 200, for 500 in total, which is 5
                // lines.
                int count = 1; 
                // 修改行高使不出现底部的半行
                for(int j = row; j <= lastRowIndex; j++) {
                	if (getRowHeightList_DEC().get(j).more_than_zero()) { //行高为0不变
	                	last_offset = offset_y;
	                    offset_y = mod(getRowHeightList_DEC().get(j).toFU() - last_offset, line_height);
	                    if (offset_y != 0) {
	                    	offset_y = line_height - offset_y;
	                    }
	                    long temp = getRowHeightList_DEC().get(j).toFU() + offset_y - (count == 1 ? 0 : last_offset);
	                    getRowHeightList_DEC().setToFU(j, temp);
	                    count++;
                	}
                }
            }
        }
    }
    
    /**
     * Floor modulo: for y > 0 the result is always in [0, y), even for negative x. Example:
     * mod(-30, 100) = -30 - 100 * floor(-0.3) = 70, where the % operator would give -30.
     */
    private long mod(long x, long y){
        if(x>=0){
            return x%y;
        }else{
            return (long)(x-y*Math.floor(x*1.0/y));
        }
    }

    /**
     * 单元格直接调整为适合列宽
     * @param cellElement  单元格
     */
    public void shrinkTOFitColumnWidthForCellElement(CellElement cellElement) {
        if (cellElement == null) {
            return;
        }
        int row = cellElement.getRow();
        int rowSpan = cellElement.getRowSpan();
        // The spanned row height feeds PaintUtils.getPreferredWidth, so the result depends on the
        // current row heights.
        long rowHeight = getRowHeightList_DEC().getRangeValue(row, row + rowSpan).toFU();
        long colWidth = getColumnWidthList_DEC().getRangeValue(cellElement.getColumn(),
                cellElement.getColumn() + cellElement.getColumnSpan()).toFU();
        if(colWidth == 0){
        	//列宽为0时不调整
        	return;
        }
        long preferredWidth = PaintUtils.getPreferredWidth(cellElement, PT.valueOfFU(rowHeight)).toFU();
        // A single column only grows to the preferred width; a smaller preferred width keeps the
        // current width.
        if (cellElement.getColumnSpan() == 1) {
            getColumnWidthList_DEC().setToFU(cellElement.getColumn(),
                    Math.max(preferredWidth, getColumnWidthList_DEC().get(cellElement.getColumn()).toFU()));
        } else {
            int lastColumnIndex = cellElement.getColumn() + cellElement.getColumnSpan() - 1;
            // Extra width is spread like rows in shrinkMultiRow. Example: widths 0, 300, 300 and
            // preferred 701 give extra 101, displayColumn 2, then 0, 350, 350, and the remainder
            // of 1 makes 0, 351, 350. A negative extra makes the remainder negative, so the 1 FU
            // loop below does nothing either.
            long extraWidth = preferredWidth - getColumnWidthList_DEC().getRangeValue(cellElement.getColumn(),
                    lastColumnIndex + 1).toFU();
            int displayColumn = cellElement.getColumnSpan();
            for (int i = cellElement.getColumn(); i <= lastColumnIndex; i++) {//统计跨度的列数内，列宽为0的个数，这些列列宽不变化
                if (getColumnWidthList_DEC().get(i).equal_zero()) {
                	displayColumn--;
                }
            }
            if (extraWidth > 0) {
                for (int j = cellElement.getColumn(); j <= lastColumnIndex; j++) { //对多跨列再等分
                	if(getColumnWidthList_DEC().get(j).more_than_zero()){
	                    getColumnWidthList_DEC().setToFU(j, getColumnWidthList_DEC().get(j).toFU()
	                            + extraWidth / displayColumn);
                	}
                }
            }
            int c = 0; //对剩下的逐个平均 列宽不为0， 其余列不变
            for (int j = cellElement.getColumn(); j <= lastColumnIndex && c < extraWidth % displayColumn; j++) {
            	if (getColumnWidthList_DEC().get(j).more_than_zero()) { //如果不为0， 列宽扩大
            		getColumnWidthList_DEC().setToFU(j, getColumnWidthList_DEC().get(j).toFU() + 1);
            		c++;
            	}
            }
        }
    }


    /**
     * Factory for the subclass's cell type, used by setCellValue, by merge on an empty range and
     * for each child read from CellElementList.
     */
    protected abstract CellElement createDefaultCellElementCase();
    

    /**
     * 报表的读取。
     * @param reader 报表的读取。
     */
    @Override
	public void readXML(XMLableReader reader) {
        // Called once per child element and dispatched by tag; unknown tags are ignored. When the
        // reader's version is not after REPORT_REFECT_FOR65_4_XML_VERSION, pix is true and stored
        // sizes are scaled up on read.
        if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			boolean pix = !reader.getXMLVersion().isAfterREPORT_REFECT_FOR65_4_XML_VERSION();
			
            if (ComparatorUtils.equals(tagName, "RowHeight")) {
                setRowHeightList_DEC(readDynamicValueList(reader, pix));
            } else if (ComparatorUtils.equals(tagName, "ColumnWidth")) {
            	setColumnWidthList_DEC(readDynamicValueList(reader, pix));
            } else if (ComparatorUtils.equals(tagName, "ReportPageAttr")) {
                ReportPageAttrProvider attr = (ReportPageAttrProvider) StableFactory.createXmlObject("ReportPageAttr");
                reader.readXMLObject(attr);
                setReportPageAttr(attr);
            } else if (ComparatorUtils.equals(tagName, "CellElementList")) {
                // Cells are added with override false, so a later cell read at an occupied
                // position does not replace the one already there.
                reader.readXMLObject(new XMLReadable() {
                    @Override
					public void readXML(XMLableReader reader) {
                        if (reader.isChildNode()) {
                            CellElement cell = createDefaultCellElementCase();
                            reader.readXMLObject(cell);
                            addCellElement(cell, false);
                        }
                    }

                    private boolean isArrayString(Object str) {
                        return str != null && str.toString().endsWith("]") && str.toString().startsWith("[");
                    }
                });
            } else if (ComparatorUtils.equals(tagName, "FloatElementList")) {
            	// A fresh list replaces any existing float elements before the stored ones are
            	// read into it.
            	floatElementList = new ArrayList<FloatElement>();
            	ReportXMLUtils.readFloatElementList(reader, floatElementList, this);
            } else if (ComparatorUtils.equals(tagName, "ColumnPrivilegeControl")) {
            	// Each privilege map is replaced as a whole by the map read from XML, not merged
            	// with the current one.
            	columnPrivilegeControl = readPrivilegeControl(reader);
            } else if (ComparatorUtils.equals(tagName, "RowPrivilegeControl")) {
            	rowPrivilegeControl = readPrivilegeControl(reader);
            }
        }
    }

    /**
     * Only PrivilegeControl children are read; entries with index -1 are dropped, and a repeated
     * index keeps the last control read.
     */
    private HashMap<Integer, ColumnRowPrivilegeControl> readPrivilegeControl(XMLableReader reader){
    	final HashMap<Integer, ColumnRowPrivilegeControl> map = new HashMap<Integer, ColumnRowPrivilegeControl>();
    	reader.readXMLObject(new XMLReadable(){
			@Override
			public void readXML(XMLableReader reader) {
				if("PrivilegeControl".equals(reader.getTagName())){
					ColumnRowPrivilegeControl cpc = new ColumnRowPrivilegeControl();
					reader.readXMLObject(cpc);
					int index = cpc.getIndex();
					if(index != -1){
						map.put(index, cpc);
					}
				}
			}
    	});
    	return map;
    }
    
    /**
     * 获取动态列表
     * @param reader 读
     * @param pix 是否以像素为单位
     * @return 动态列表
     */
    private static DynamicUnitList readDynamicValueList(XMLableReader reader, boolean pix) {
        // Without a defaultValue attribute both branches give 381000 FU: pix reads 10 and
        // multiplies by 3810 * 10 = 38100, and the other branch reads 381 * 1000 directly.
        DynamicUnitList dynamicValueList = null;
        long defaultValue;
        if (pix){
	        defaultValue = reader.getAttrAsInt("defaultValue", 10);
	        defaultValue *= 3810*10;
        }else{
        	defaultValue = reader.getAttrAsInt("defaultValue", 381*1000);
        }
        
        dynamicValueList = new DynamicUnitList(FU.getInstance(defaultValue));
        
        String tmpVal;
        if (dynamicValueList != null && (tmpVal = reader.getElementValue()) != null) {
            // Values are comma-separated and go to their own position. An empty entry is skipped
            // but still uses up an index, so that row or column keeps the default. Decimals are
            // truncated by the cast, e.g. "12.7" becomes 12, or 12 * 38100 when pix is true.
            String[] valueStringArray = StableUtils.splitString(tmpVal, ',');
            for (int i = 0; i < valueStringArray.length; i++) {
                if (valueStringArray[i] != null && valueStringArray[i].length() > 0) {
                    //向前兼容,double转long
                	long value = (long)Double.parseDouble(valueStringArray[i]);
                	if(pix){
                		value *= 3810*10;
                	}
                    dynamicValueList.setToFU(i, value);
                }
            }
        }
        return dynamicValueList;
    }


    /**
     * 把类写成XML
     *
     * @param writer XML生成器
     */
    @Override
	public void writeXML(XMLPrintWriter writer) {
    	// writeXML and writeCommonXML differ only in the CellWriter used for each cell.
    	writeXML(writer, OCellWriter.SC);
    }
    
    public void writeCommonXML(XMLPrintWriter writer) {
    	writeXML(writer, CommonCellWriter.SC);
    }
    
    /**
     * Protected so subclasses can change how the page attributes are written inside the
     * ReportPageAttr tag.
     */
    protected void writeReportPageAttrXML(XMLPrintWriter writer){
    	 reportPageAttr.writeXML(writer);
    }

    /**
     * Writes ReportPageAttr only when it is non-null and FloatElementList only when it is
     * non-empty. The privilege, RowHeight, ColumnWidth and CellElementList tags are always
     * written, even when empty.
     */
    private void writeXML(XMLPrintWriter writer, CellWriter cellWriter) {
        // 界面上保存的一些属性
        if (reportPageAttr != null) {
            writer.startTAG("ReportPageAttr");
            writeReportPageAttrXML(writer);
            writer.end();
        }
        
        writer.startTAG("ColumnPrivilegeControl");
        writePrivilegeControl(writer, columnPrivilegeControl);
        writer.end();
        
        writer.startTAG("RowPrivilegeControl");
        writePrivilegeControl(writer, rowPrivilegeControl);
        writer.end();

        // DecRow
        writer.startTAG("RowHeight");
        writeDynamicUnitList(writer, getRowHeightList_DEC());
        writer.end();

        // DecColumn
        writer.startTAG("ColumnWidth");
        writeDynamicUnitList(writer, getColumnWidthList_DEC());
        writer.end();

        // 浮动元素
        int floatElementCount = floatElementList.size();
        if (floatElementCount > 0) {
            writer.startTAG("FloatElementList");
            for (int i = 0; i < floatElementCount; i++) {
                FloatElement floatElement = floatElementList.get(i);
                ReportXMLUtils.writeFloatElement(writer, floatElement);
            }
            writer.end();
        }

        writer.startTAG("CellElementList");
        Iterator ceIt = cellcase.cellIterator();
        while (ceIt.hasNext()) {
            CellElement cell = (CellElement) ceIt.next();
            cellWriter.writeCell(writer, cell);
        }
        writer.end();
    }
    
    /**
     * Strategy for writing one cell, chosen by the public writeXML or writeCommonXML.
     */
    private interface CellWriter{
    	void writeCell(XMLPrintWriter writer, CellElement cell);
    }
    
    private static class OCellWriter implements CellWriter{
    	/**
    	 * One shared stateless instance per writer type.
    	 */
    	private static OCellWriter SC = new OCellWriter();
    	
    	@Override
		public void writeCell(XMLPrintWriter writer, CellElement cell){
    		ReportXMLUtils.writeCellElement(writer, cell);
    	}
    }
    
    private static class CommonCellWriter implements CellWriter{
    	private static CommonCellWriter SC = new CommonCellWriter();
    	
    	@Override
		public void writeCell(XMLPrintWriter writer, CellElement cell){
    		ReportXMLUtils.writeCellElementWithCommonResultAttr(writer, cell);
    	}
    }
    
    /**
     * Map keys are not written; readPrivilegeControl recovers each key from the control's own
     * getIndex, and the output follows HashMap iteration order.
     */
    private void writePrivilegeControl(XMLPrintWriter writer, HashMap<Integer, ColumnRowPrivilegeControl> map){
		Iterator<Map.Entry<Integer, ColumnRowPrivilegeControl>> it = map.entrySet().iterator();
		while(it.hasNext()){
			Map.Entry<Integer, ColumnRowPrivilegeControl> entry = it.next();
			ColumnRowPrivilegeControl ob = entry.getValue();
			ob.writeXML(writer);
		}
    }

    /**
     * Writes the default in FU as an attribute, then every stored entry in FU separated by commas,
     * e.g. "381000,762000". readDynamicValueList reads these back as FU unless the reader's
     * version sets pix.
     */
    private void writeDynamicUnitList(XMLPrintWriter writer, DynamicUnitList valueList) {
        // valueList中定义了defaultValue，这里写出默认值
            writer.attr("defaultValue", valueList.getDefaultUnit().toFU());

        StringBuffer buf = new StringBuffer();
        int lastIndex = valueList.size();
        for (int i = 0; i < lastIndex; i++) {
            if (i != 0) {
                buf.append(',');
            }
            buf.append(valueList.get(i).toFU());
        }
        writer.textNode(buf.toString());
    }

    /**
     * clone
     * @return ElementCase 的实现类的实例对象
     * @throws CloneNotSupportedException 异常
     */
    @Override
	public Object clone() throws CloneNotSupportedException {
        //必须深克隆
        AbstractElementCase cloned = (AbstractElementCase) super.clone();
        // super.clone copies field references only, so the cell case is cloned here and the
        // remaining fields are copied by cloneWithoutCellCase.
        if (cellcase != null) {
            cloned.cellcase = (CellCase) cellcase.clone();
        }

        cloneWithoutCellCase(cloned);
        return cloned;
    }

    /**
     * 复制一个实例（不产生单元格列表
     *
     * @return 返回一个实例
     * @throws CloneNotSupportedException 异常
     */
    public Object cloneWithoutCellCase() throws CloneNotSupportedException {
        // The new instance keeps the same CellCase reference as this one, while the page
        // attributes, privileges, sizes and float elements are copied.
        AbstractElementCase newElement = (AbstractElementCase) super.clone();
        cloneWithoutCellCase(newElement);
        return newElement;
    }

    /**
     * 复制一个实例（不产生单元格列表
     *
     * @param aec 另一个报表单元
     * @throws CloneNotSupportedException 异常
     */
    public void cloneWithoutCellCase(AbstractElementCase aec) throws CloneNotSupportedException {
        // If this case has no page attributes, nothing else is copied, so the target keeps
        // whatever references it already had.
        if (aec == null || reportPageAttr == null) {
            return;
        }
        aec.reportPageAttr = (ReportPageAttrProvider) reportPageAttr.clone();
        aec.columnPrivilegeControl = clonePrivilegeControl(columnPrivilegeControl);
        aec.rowPrivilegeControl = clonePrivilegeControl(rowPrivilegeControl);

        aec.setRowHeightList_DEC((DynamicUnitList)getRowHeightList_DEC().clone());
        aec.setColumnWidthList_DEC((DynamicUnitList)this.getColumnWidthList_DEC().clone());

        cloneFloatElement(aec);
    }

    private static HashMap<Integer, ColumnRowPrivilegeControl> clonePrivilegeControl(HashMap<Integer, ColumnRowPrivilegeControl> map)
            throws CloneNotSupportedException {
        // A new map whose controls are each cloned, so a privilege change on the copy does not
        // affect the source.
        HashMap<Integer, ColumnRowPrivilegeControl> cloned = new HashMap<Integer, ColumnRowPrivilegeControl>();
        for (Map.Entry<Integer, ColumnRowPrivilegeControl> entry : map.entrySet()) {
            cloned.put(entry.getKey(), (ColumnRowPrivilegeControl) entry.getValue().clone());
        }
        return cloned;
    }

    /**
     * 克隆一个FloatElement
     *
     * @param aec 另一个报表单元元素
     * @throws CloneNotSupportedException 异常
     */
    private void cloneFloatElement(AbstractElementCase aec) throws CloneNotSupportedException {
        // Creates a list of the same runtime class through its no-argument constructor and fills
        // it with clones of each float element. If reflection fails, the error is logged and the
        // target keeps its current list.
        if (aec == null) {
            return;
        }

        List fl = null;
        try {
            fl = (List) GeneralUtils.classForName(floatElementList.getClass().getName()).newInstance();
        } catch (ClassNotFoundException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        } catch (InstantiationException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        } catch (IllegalAccessException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }

        if (fl == null) {
            return;
        }

        int floatElementSize = floatElementList.size();
        for (int i = 0; i < floatElementSize; i++) {
            fl.add(floatElementList.get(i).clone());
        }

        aec.floatElementList = fl;
    }

    public DynamicUnitList getRowHeightList_DEC() {
        return rowHeightList_DEC;
    }

    public void setRowHeightList_DEC(DynamicUnitList rowHeightList_DEC) {
        this.rowHeightList_DEC = rowHeightList_DEC;
    }

    public DynamicUnitList getColumnWidthList_DEC() {
        return columnWidthList_DEC;
    }

    public void setColumnWidthList_DEC(DynamicUnitList columnWidthList_DEC) {
        this.columnWidthList_DEC = columnWidthList_DEC;
    }

    /**
     * Equals
     * @param o 比较的对象
     * @return true if the parameter is an AbstractElementCase with equal cells, float elements, page attributes, row heights and column widths.
     */
    @Override
	public boolean equals(Object o) {
        // Compares cells, float elements, page attributes, row heights and column widths; the
        // privilege maps are not part of the comparison.
        return o instanceof AbstractElementCase
                && ComparatorUtils.equals(cellcase, ((AbstractElementCase) o).cellcase)
                && ComparatorUtils.equals(floatElementList, ((AbstractElementCase) o).floatElementList)
                && ComparatorUtils.equals(reportPageAttr, ((AbstractElementCase) o).reportPageAttr)
                && ComparatorUtils.equals(rowHeightList_DEC, ((AbstractElementCase) o).rowHeightList_DEC)
                && ComparatorUtils.equals(columnWidthList_DEC, ((AbstractElementCase) o).columnWidthList_DEC);
    }

	/**
	 * Empty here; subclasses that adjust content to the paper override it.
	 */
	@Override
	public void shrinkToFitPaper(Calculator calculator) {
		//调整纸张的具体实现可留给子类。
	}
}
