/*
 * Runs a one-sheet report page by page, without building the whole result grid first. The outer
 * report class builds a LayerPageSet. That set lazily creates a LayerPageSE executor, splits the
 * template's columns into horizontal pages by paper width, and serves each page by running the
 * executor for one vertical page and clipping the result. The executor groups template cells into
 * FamilyLayer bands, expands the single expandable band with up to countPerPage data rows per
 * page, and fills the bands before and after it between page-break rows. Cell formulas read
 * already produced values through a shared name space. Formulas that cannot be resolved yet are
 * re-evaluated after the page is complete.
 */
package com.fr.report.core.cal.layer;

import com.fr.base.DynamicUnitList;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.base.SynchronizedLiveDataModelUtils;
import com.fr.data.TableDataSource;
import com.fr.data.core.DataCoreUtils;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.LayerDBDataModel;
import com.fr.data.impl.LayerPageQueryDBDataModel;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.Inter;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.js.JavaScript;
import com.fr.js.NameJavaScriptGroup;
import com.fr.page.ClippedPageProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportPageProvider;
import com.fr.report.ReportHelper;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultPageCellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.cell.cellattr.highlight.HighlightGroup;
import com.fr.report.core.ActiveReport;
import com.fr.report.core.PaintUtils;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.SheetUtils;
import com.fr.report.core.cal.FamilyMemberIteratorAction;
import com.fr.report.core.cal.IntReference;
import com.fr.report.core.reserve.ExecuteParameterMapNameSpace;
import com.fr.report.core.utils.ScriptUtils;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.report.PageECReport;
import com.fr.report.report.Report;
import com.fr.report.report.ResultECReport;
import com.fr.report.report.ResultReport;
import com.fr.report.worksheet.PageRWorkSheet;
import com.fr.report.worksheet.WorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.FT;
import com.fr.stable.ParameterProvider;
import com.fr.stable.Primitive;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CRAddress;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowLiteral;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.PT;
import com.fr.stable.unit.UNIT;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.print.Printable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 与报表结构无关的分页预览的实现
 */
/*
* 只根据简单表列模型(LayerFamilyMember)计算出扩展信息, 然后逐页执行。
* 执行过程中可能存在一些无法立即计算的单元格, 这些单元格在一页执行完毕之后再计算。
* */
public class LayerPageReport extends ActiveReport {
    // 上下文环境
    private Map parameterMap;
    //每页数据扩展区的最大行数
    private int countPerPage = 30;

    /**
     * Only the template sheet, the parameter map and the rows-per-page limit are kept; no result
     * cells are stored here, which is why most grid methods below throw.
     */
    public LayerPageReport(WorkSheet packee, Map parameterMap, int countPerPage) {
        super(packee);
        this.parameterMap = parameterMap;
        // The per-page data row count is capped at 500, so a request for 800 rows per page yields
        // pages of 500 expanded rows.
        this.countPerPage = Math.min(500, countPerPage);
    }
    public TableDataSource getTableDataSource() {
        return null;
    }

    public void addFloatElement(FloatElement floatElement) {
        throw new UnsupportedOperationException();
    }

    public void bringFloatElementForward(FloatElement floatElement) {
        throw new UnsupportedOperationException();
    }

    public void bringFloatElementToFront(FloatElement floatElement) {
        throw new UnsupportedOperationException();
    }

    public Iterator cellIterator() {
        throw new UnsupportedOperationException();
    }

    public Iterator floatIterator() {
        throw new UnsupportedOperationException();
    }

    /**
     * Logs ALERT_INFO, then hands back a page set that computes nothing until a page or the page
     * count is first asked for.
     */
    public PageSetProvider generateReportPageSet(PaperSettingProvider paperSetting) {
        FRContext.getLogger().info(ALERT_INFO);

        return new LayerPageSet(paperSetting);
    }

    //下面的接口不会执行
    public CellElement getCellElement(int column, int row) {
        throw new UnsupportedOperationException();
    }

    public void addCellElement(ResultCellElement cell) {
        throw new UnsupportedOperationException();
    }

    public void addCellElement(ResultCellElement cell, boolean override) {
        throw new UnsupportedOperationException();
    }

    public boolean removeCellElement(ResultCellElement cell) {
        throw new UnsupportedOperationException();
    }

    public int[] getColumnMappingArray() {
        throw new UnsupportedOperationException();
    }

    public int[] getRowMappingArray() {
        throw new UnsupportedOperationException();
    }

    public ResultCellElement getResultCellElement(int column, int row) {
        throw new UnsupportedOperationException();
    }

    public Object getCellValue(int column, int row) {
        throw new UnsupportedOperationException();
    }

    public Iterator getColumn(int columnIndex) {
        throw new UnsupportedOperationException();
    }

    public int getColumnCount() {
        throw new UnsupportedOperationException();
    }

    public FloatElement getFloatElement(String name) {
        throw new UnsupportedOperationException();
    }

    public Iterator getRow(int rowIndex) {
        throw new UnsupportedOperationException();
    }

    public int getRowCount() {
        throw new UnsupportedOperationException();
    }

    public void insertColumn(int columnIndex) {
        throw new UnsupportedOperationException();
    }

    public void insertRow(int rowIndex) {
        throw new UnsupportedOperationException();
    }

    public Iterator intersect(int column, int row, int width, int height) {
        throw new UnsupportedOperationException();
    }

    public void merge(int rowFrom, int rowTo, int colFrom, int colTo) {
        throw new UnsupportedOperationException();
    }

    public void readXML(XMLableReader reader) {
        throw new UnsupportedOperationException();
    }

    public void removeAllCellElements() {
        throw new UnsupportedOperationException();
    }

    public void removeAllFloatElements() {
        throw new UnsupportedOperationException();
    }

    public CellElement removeCellElement(int column, int row) {
        throw new UnsupportedOperationException();
    }

    public void removeColumn(int columnIndex) {
        throw new UnsupportedOperationException();
    }

    public FloatElement removeFloatElement(String name) {
        throw new UnsupportedOperationException();
    }

    public boolean removeFloatElement(FloatElement floatElement) {
        throw new UnsupportedOperationException();
    }

    public void removeRow(int rowIndex) {
        throw new UnsupportedOperationException();
    }

    public void sendFloatElementBackward(FloatElement floatElement) {
        throw new UnsupportedOperationException();
    }

    public void sendFloatElementToBack(FloatElement floatElement) {
        throw new UnsupportedOperationException();
    }

    public void recalculate(Report report, Map parameterMap) {
        throw new UnsupportedOperationException();
    }

    public void setCellValue(int column, int row, Object newValue) {
        throw new UnsupportedOperationException();
    }

    public void writeXML(XMLPrintWriter writer) {
        throw new UnsupportedOperationException();
    }

    public ResultCellElement removeResultCellElement(int column, int row) {
        throw new UnsupportedOperationException();
    }

    /**
     * 是否是ElementCaseReport
     *
     * @return 如果是ElementCaseReport返回真, 否则返回假
     */
    public boolean isElementCaseReport() {
        return true;
    }

    public void shrinkTOFitRowHeightForCellElement(CellElement cellElement) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void shrinkTOFitColumnWidthForCellElement(CellElement cellElement) {
        // Widens columns so the cell's preferred width fits. A null cell, or a cell whose spanned
        // columns all have zero total width, leaves the widths unchanged.
        if (cellElement == null) {
            return;
        }
        int row = cellElement.getRow();
        int rowSpan = cellElement.getRowSpan();
        // Row height across the cell's row span, in FU, used as the height constraint when
        // measuring the preferred width.
        long rowHeight = getRowHeightList_DEC().getRangeValue(row, row + rowSpan).toFU();
        long colWidth = getColumnWidthList_DEC().getRangeValue(cellElement.getColumn(), cellElement.getColumn() + cellElement.getColumnSpan()).toFU();
        if (colWidth == 0) {
            return;
        }

        // For a single-column cell the column only grows: the new width is the larger of the
        // preferred width and the current width.
        long preferredWidth = PaintUtils.getPreferredWidth(cellElement, PT.valueOfFU(rowHeight)).toFU();
        if (cellElement.getColumnSpan() == 1) {
            getColumnWidthList_DEC().setToFU(cellElement.getColumn(), Math.max(preferredWidth, getColumnWidthList_DEC().get(cellElement.getColumn()).toFU()));
        } else {
            int lastColumnIndex = cellElement.getColumn() + cellElement.getColumnSpan() - 1;
            // extraWidth is what the spanned columns lack. For spanned widths 100, 0 and 100 FU
            // and a preferred width of 305, it is 305 - 200 = 105.
            long extraWidth = preferredWidth - getColumnWidthList_DEC().getRangeValue(cellElement.getColumn(), lastColumnIndex + 1).toFU();
            // Only columns with non-zero width share the extra width, so zero-width columns are
            // subtracted from the span. In the example displayColumn becomes 2.
            int displayColumn = cellElement.getColumnSpan();
            for (int i = cellElement.getColumn(); i <= lastColumnIndex; i++) {
                if (getColumnWidthList_DEC().get(i).equal_zero()) {
                    displayColumn--;
                }
            }
            // Each visible column receives extraWidth / displayColumn, which is 52 FU each in the
            // example. A zero or negative extraWidth skips this step.
            if (extraWidth > 0) {
                for (int j = cellElement.getColumn(); j <= lastColumnIndex; j++) {
                    if (getColumnWidthList_DEC().get(j).more_than_zero()) {
                        getColumnWidthList_DEC().setToFU(j, getColumnWidthList_DEC().get(j).toFU() + (extraWidth / displayColumn));
                    }
                }
            }
            // Hands out the remainder of the division one FU at a time to the first visible
            // columns. In the example 105 % 2 = 1, so the first non-zero column gets one more FU.
            // A non-positive extraWidth gives a remainder of zero or less, and then nothing is
            // added.
            int c = 0;
            for (int j = cellElement.getColumn(); j <= lastColumnIndex && c < (extraWidth % displayColumn); j++) {
                if (getColumnWidthList_DEC().get(j).more_than_zero()) {
                    getColumnWidthList_DEC().setToFU(j, getColumnWidthList_DEC().get(j).toFU() + 1);
                    c++;
                }
            }
        }
    }

    /**
     * Both lists are obtained through ReportHelper for this report on every call, rather than
     * being stored in a field.
     */
    public DynamicUnitList getRowHeightList_DEC() {
        return ReportHelper.createRowHeightList(this);
    }

    public DynamicUnitList getColumnWidthList_DEC() {
        return ReportHelper.createColumnWidthList(this);
    }

    /**
     * A page set whose pages form a grid: vertical pages produced by the executor times horizontal
     * column slices of the paper. Page indexes run across the horizontal slices of one vertical
     * page first.
     */
    public class LayerPageSet implements PageSetProvider {
        /**
         * Holds the total page count, which is the vertical page count times the number of column
         * slices.
         */
        private IntReference pageInfo;
        /**
         * Vertical page currently held in pageReport. The value -1 means none has been executed
         * yet, so the next getPage runs the executor.
         */
        private int last_row_index = -1;
        private ResultECReport pageReport = null;
        protected LayerPageSE se = null;
        /**
         * When true, the repeated page header and footer rows are added on the pages that qualify.
         * Export page sets set it from their constructor.
         */
        protected boolean isPage = true;//是否再分页时添加分页表头和表尾

        /**
         * Every traversal page set handed out is kept here so that release() can release it
         * together with this set.
         */
        private List case4traversingList = new ArrayList(2);

        private PaperSettingProvider paperSetting;
        /**
         * Column slices, one FT per horizontal page, with an exclusive end column.
         */
        private List page_column_index_ft_list = new ArrayList();
        private long paperPaintHeight_fu;

        private LayerPageSet(PaperSettingProvider paperSetting) {
            this.paperSetting = paperSetting;
        }

        /**
         * Must run before any page lookup. getPage and size call it when se is still null.
         */
        private void initPageInfo() {
            UNIT[] widthAndHeight = ReportHelper.getPaperPaintWidthAndHeight(paperSetting,
                    ReportUtils.getReportSettings(packee));
            long paperPaintWidth_fu = widthAndHeight[0].toFU();
            paperPaintHeight_fu = widthAndHeight[1].toFU();
            // Split columns into pages by paper width
            DynamicUnitList columnWidthList = ReportHelper.getColumnWidthList(packee);
            // Adds column widths until the running sum exceeds the printable width, then starts a
            // new slice at that column. Example: with a printable width of 100 and columns of 40,
            // 50 and 30, the first slice grows to FT(0,2); column 2 brings the sum to 120, so a
            // new slice FT(2,3) starts with the running sum reset to 30.
            long ww = 0;
            FT current_ft = new FT(0, 1);
            page_column_index_ft_list.add(current_ft);
            int clen = packee.getColumnCount();
            for (int ci = 0; ci < clen; ci++) {
                ww = ww + columnWidthList.get(ci).toFU();
                if (ww > paperPaintWidth_fu) {
                    current_ft = new FT(ci, ci + 1);
                    page_column_index_ft_list.add(current_ft);
                    ww = columnWidthList.get(ci).toFU();
                } else {
                    current_ft.setTo(ci + 1);
                }
            }
            // Building the executor already counts the vertical pages, so the total page count can
            // be known before any page is executed.
            se = new LayerPageSE(packee, parameterMap, isPageQuery(), paperPaintHeight_fu);
            pageInfo = new IntReference(se.verticalTotalPageCount
                    * page_column_index_ft_list.size());
        }

        protected boolean isPageQuery() {
            return true;
        }

        /**
         * Translates a zero-based index into a vertical page and a column slice. With 3 slices,
         * index 4 is page number 5, which gives row_index (5-1)/3 = 1 and column_index (5-1)%3 =
         * 1.
         */
        public ReportPageProvider getPage(int index) {
            int pageNumber = index + 1;
            ReportPageProvider page = null;
            if (se == null) {
                initPageInfo();
            }

            if (hasNoPage(pageNumber)) {
                return null;
            }
            // Vertical page index
            int row_index = (pageNumber - 1) / page_column_index_ft_list.size();
            // Only execute the page report again when the vertical page changes
            if (row_index != last_row_index) {
                // The executor takes 1-based vertical page numbers. Paging across the slices of
                // one vertical page reuses the already executed pageReport.
                createPageReport(row_index + 1);
            }
            last_row_index = row_index;
            if (pageReport == null) {
                return null;
            }
            // Selects which column slice of the executed vertical page this page shows.
            int column_index = (pageNumber - 1) % page_column_index_ft_list.size();
            // The string keys are argument positions, mapped to the types used for those arguments
            // when StableFactory creates the object.
            HashMap clippedClass = new HashMap();
            clippedClass.put("0", ResultReport.class);
            clippedClass.put("1", ResultElementCase.class);
            clippedClass.put("3", PaperSettingProvider.class);
            // The clipped page covers every row of the executed page report but only the columns
            // of the chosen slice. The total page count, the slice index and the vertical index
            // are passed along with it.
            ClippedPageProvider clipped = (ClippedPageProvider) StableFactory.createNewObject("ClippedECPage", new Object[]{
                    pageReport, pageReport,  Integer.valueOf(String.valueOf(pageInfo.getI())), paperSetting,
                    new FT[]{new FT(0, pageReport.getRowCount())}, new FT[]{(FT) page_column_index_ft_list.get(column_index)},
                    Integer.valueOf(String.valueOf(column_index)), Integer.valueOf(String.valueOf(last_row_index))}, clippedClass);

            HashMap pageClass = new HashMap();
            pageClass.put("0", ResultReport.class);
            // Wraps the clipped page in a report page, then stamps it with the 1-based page
            // number.
            page = (ReportPageProvider) StableFactory.createNewObject("ReportPage", new Object[]{
                    pageReport, Integer.valueOf("1"), Integer.valueOf("0"), Integer.valueOf("0")}, pageClass);
            page.addClippedPage(clipped);
            page.setCurrentPageNumber(pageNumber);
            return page;
        }

        public boolean isSizePredictable() {
            return true;
        }

        /**
         * Page count is fixed once the executor exists; asking for it triggers initialization just
         * as getPage does.
         */
        public int size() {
            if (se == null) {
                initPageInfo();
            }
            return pageInfo.getI();
        }

        public boolean isPageCached() {
            return false;
        }

        public PageSetProvider traverse4Export() {
            return getTraversingCase(true);
        }

        /**
         * Each call creates a new export page set and records it, so releasing this set also
         * releases every traversal set it created.
         */
        public PageSetProvider getTraversingCase(boolean isPage) {
            PageSetProvider case4traversing;
            case4traversing = new LayerExportPageSet(paperSetting, isPage);
            case4traversingList.add(case4traversing);
            return case4traversing;
        }

        public Printable getPrintable(int index) {
            return null;
        }

        private boolean hasNoPage(int pageNumber) {
            return pageNumber < 1 || pageNumber > pageInfo.getI();
        }

        /**
         * Rebuilds the executor from scratch with the stored paper height while keeping the
         * existing column slices. last_row_index is reset so the next page is executed again.
         */
        protected void reInit() {
            release();
            se = new LayerPageSE(packee, parameterMap, isPageQuery(), paperPaintHeight_fu);
            pageInfo = new IntReference(se.verticalTotalPageCount
                    * page_column_index_ft_list.size());
            last_row_index = -1;
            pageReport = null;
        }

        /**
         * pageNumber here is the 1-based vertical page, not the index of the combined page grid.
         */
        private void createPageReport(int pageNumber) {
            pageReport = se.execute(pageNumber, isPage);
        }

        /**
         * Releasing the executor nulls se. A later getPage or size therefore rebuilds the page
         * information from the template.
         */
        public void release() {
            if (se != null) {
                se.release();
                se = null;
            }
            // Trigger all returned to the traversal type PageSet release resources
            for (int i = 0; i < case4traversingList.size(); i++) {
                ((PageSetProvider) case4traversingList.get(i)).release();
            }
        }
    }

    //用于导出的分页
    private class LayerExportPageSet extends LayerPageSet {
        /**
         * Last index served. It lets a request for an earlier index be detected, which restarts
         * execution.
         */
        private int last_page_index = -1;

        LayerExportPageSet(PaperSettingProvider paperSetting, boolean isPage) {
            super(paperSetting);
            this.isPage = isPage;
        }

        /**
         * Returning false makes the executor build a non-paged data model (see createDBDataModel)
         * instead of a page-query model.
         */
        protected boolean isPageQuery() {
            return false;
        }

        /**
         * Negative indexes give null. For a smaller index than the previous one, the executor is
         * rebuilt and the request is served again from the reset state; the recursive call then
         * passes this check, since last_page_index is -1.
         */
        public ReportPageProvider getPage(int index) {
            if (index < 0) {
                return null;
            }
            if (index < last_page_index) {
                reInit();
                last_page_index = -1;
                return getPage (index);
            }
            last_page_index = index;
            return super.getPage(index);
        }

        public PageSetProvider traverse4Export() {
            return this;
        }

        /**
         * Releases only its own executor. Unlike the parent it keeps no traversal list to release,
         * and reInit relies on this override when it calls release().
         */
        public void release() {
            if (se != null) {
                se.release();
                se = null;
            }
        }
    }

    /**
     * 分页报表执行
     */
    public class LayerPageSE extends LayerSheetExecuter {
        // 当前页数据的显示区域
        private int startRow;
        /**
         * Inclusive last data row shown on the current page; startRow is the first. Both are
         * absolute indexes into the data set.
         */
        private int endRow;
        /**
         * Number of data rows. It comes from the result set when one exists, or else from the
         * length of an array formula found when the expandable band was chosen.
         */
        private int totalDataRow;

        /**
         * 1-based vertical page being executed; the fill and repeat rules compare against it.
         */
        private int curPageNumber;
        /**
         * Fresh result sheet built for each executed page. Cells and row heights are written into
         * it from row 0 downward.
         */
        private PageECReport dataReport;

        //扩展区以外可能有多页
        private int verticalTotalPageCount;
        /**
         * Bands of template members in the order the iteration produces them. At most one band is
         * marked expandable.
         */
        protected List family_layer_list = new ArrayList();

        /**
         * Sorted page-break rows, each the last template row before a break, split into breaks
         * above and below the expandable band.
         */
        private Integer[] before_expand_ft_array;
        private Integer[] after_expand_ft_array;
        /**
         * First page on which the repeated header or footer rows are added, found in initPageInfo.
         * The footer value counts from the last page.
         */
        private int start_repeat_head_page = 2;
        private int start_repeat_foot_page = 2;
        /**
         * Name space pushed onto the calculator so that formulas resolve cell references to values
         * produced on this page.
         */
        private LayerPageNameSpace lpns;

        // 表达式需要计算两遍，第一遍的时候 rowIndex 是 -1 不能计算
        private List unex_cell_list = null;
        //扩展时候是否是分页扩展
        private boolean perPage = true;
        // 纸张可绘制高度, 用于按比例压缩行高
        private long paperPaintHeight_fu;

        /**
         * The name space must be on the calculator before initPageInfo runs, because choosing the
         * expandable band can already evaluate formulas.
         */
        protected LayerPageSE(WorkSheet workSheet, Map parameterMap, boolean perPage, long paperPaintHeight_fu) {
            super(workSheet, parameterMap);
            this.perPage = perPage;
            this.paperPaintHeight_fu = paperPaintHeight_fu;
            lpns = new LayerPageNameSpace();
            calculator.pushNameSpace(lpns);
            // 计算总页数
            initPageInfo();
        }

        /**
         * Builds the member tree and the bands, collects the page breaks, and derives the number
         * of vertical pages from the breaks and the data row count.
         */
        public void initPageInfo() {
            SynchronizedLiveDataModelUtils.put(this);
            SheetUtils.calculateDefaultParent(report);

            // Breaks inside non-expandable bands are sorted into two lists: bands before the
            // expandable one feed the first list, bands after it feed the second. Breaks inside
            // the expandable band itself are not collected.
            buildGenealogy();
            check_layer();

            boolean expanded = false;
            List before_expand_ft_list = new ArrayList();
            List after_expand_ft_list = new ArrayList();
            for (int i = 0; i < family_layer_list.size(); i++) {
                FamilyLayer familyLayer = (FamilyLayer) family_layer_list.get(i);
                if (!familyLayer.expandable) {
                    if (!expanded) {
                        for (int j = 0; j < familyLayer.lfmArray.length; j++) {
                            dealwith_pageinfo(familyLayer.lfmArray[j], before_expand_ft_list);
                        }
                    } else {
                        for (int j = 0; j < familyLayer.lfmArray.length; j++) {
                            dealwith_pageinfo(familyLayer.lfmArray[j], after_expand_ft_list);
                        }
                    }
                } else {
                    expanded = true;
                }
            }
            //按照ft排序
            Comparator c = new Comparator() {
                // Ascending order of break rows. Both arrays are indexed by page position later,
                // so they must be sorted.
                public int compare(Object o1, Object o2) {
                    return ((Integer) o1).intValue() - ((Integer) o2).intValue();
                }
            };
            before_expand_ft_array = (Integer[]) before_expand_ft_list.toArray(new Integer[0]);
            after_expand_ft_array = (Integer[]) after_expand_ft_list.toArray(new Integer[0]);
            Arrays.sort(before_expand_ft_array, c);
            Arrays.sort(after_expand_ft_array, c);
            //计算开始重复表头和表尾的页
            if (repeat_page_head_rows != null) {
                // The header repeats from page i+2, where i is the first break at or below the
                // header rows. Example: header rows FT(2,4) and breaks [0,5]; break 0 is below
                // neither row 3 nor row 2, break 5 is at or below row 3, so the start page is 3.
                // If no break matches, the value is length + 1; with no breaks it stays at 2.
                for (int i = 0; i < before_expand_ft_array.length; i++) {
                    start_repeat_head_page = i + 2;
                    if (before_expand_ft_array[i].intValue() >= repeat_page_head_rows.getTo() - 1
                            || before_expand_ft_array[i].intValue() >= repeat_page_head_rows.getFrom()) {
                        break;
                    }
                }
            }
            if (repeat_page_foot_rows != null) {
                // Searches from the last break upward. start_repeat_foot_page = length - i + 1
                // counts pages from the end. Example: footer FT(10,12) and breaks [8]: 8 + 1 <= 10
                // holds at once, so the value is 2, and the footer then goes on every page except
                // the last.
                for (int i = after_expand_ft_array.length - 1; i >= 0; i--) {
                    start_repeat_foot_page = after_expand_ft_array.length - i + 1;
                    if (after_expand_ft_array[i].intValue() + 1 <= repeat_page_foot_rows.getFrom()
                            || after_expand_ft_array[i].intValue() + 1 <= repeat_page_foot_rows.getTo() - 1) {
                        break;
                    }
                }
            }
            //totalDataRow
            try {
                // A failing row count is logged and the previous value is kept, so paging
                // continues with whatever count was set before.
                if (resultSet != null) {
                    totalDataRow = resultSet.getRowCount();
                }
            } catch (TableDataException e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
            // Breaks above, plus the data pages rounded up, plus breaks below. Example: 1 break
            // above, 65 data rows, 30 rows per page and no breaks below give 1 + ((65-1)/30 + 1) +
            // 0 = 4 pages.
            verticalTotalPageCount = before_expand_ft_array.length +
                    (totalDataRow == 0 ? 0 : (totalDataRow - 1) / LayerPageReport.this.countPerPage + 1) + after_expand_ft_array.length;
            // A sheet with no breaks and no data still gets one page.
            if (verticalTotalPageCount == 0) {
                verticalTotalPageCount = 1;
            }
        }

        /**
         * Depth-first: children are visited before the member itself. Duplicate break rows are
         * added only once.
         */
        private void dealwith_pageinfo(LayerFamilyMember mem, List expand_ft_list) {
            if (mem.sons != null) {
                for (int i = 0; i < mem.sons.size(); i++) {
                    dealwith_pageinfo((LayerFamilyMember) mem.sons.get(i), expand_ft_list);
                }
            }
            if (mem.current.getCellPageAttr() != null) {
                // A break before row r is stored as r - 1, so a cell at row 5 with a page-before
                // attribute ends the previous page at row 4.
                if (mem.current.getCellPageAttr().isPageBeforeRow()) {
                    Integer it = new Integer(mem.current.getRow() - 1);
                    if (!expand_ft_list.contains(it)) {
                        expand_ft_list.add(it);
                    }
                } else if (mem.current.getCellPageAttr().isPageAfterRow()) {
                    // A break after a merged cell is stored at its last row. For a cell at row 3
                    // with row span 2, that is row 4.
                    Integer it = new Integer(mem.current.getRow() + mem.current.getRowSpan() - 1);
                    if (!expand_ft_list.contains(it)) {
                        expand_ft_list.add(it);
                    }
                }
            }
        }
        
        /**
         * 执行页的内容
         *
         * @param pageNumber Page number
         * @return the executed page report, or null if there is no such page
         */
        public ResultECReport execute(int pageNumber, boolean isPage) {
            // Resets the per-page state, chooses the data rows, fills a new sheet, scales the rows
            // to fit the paper, and then evaluates the deferred formulas.
            if (pageNumber < 1 || pageNumber > verticalTotalPageCount) return null;
            SynchronizedLiveDataModelUtils.put(this);
            lpns.reInit();
            unex_cell_list = new ArrayList();
            curPageNumber = pageNumber;
            //start endrow
            if (curPageNumber <= before_expand_ft_array.length) {
                // Pages made up only of the region above the breaks show no data rows.
                startRow = 0;
                endRow = 0;
            } else if (curPageNumber <= verticalTotalPageCount - after_expand_ft_array.length) {
                // Data page k after the pre-break pages starts at row (k-1) * countPerPage. With 1
                // pre-break page, 30 rows per page and 65 rows, page 4 covers rows 60 to min(89,
                // 64) = 64.
                startRow = (curPageNumber - before_expand_ft_array.length - 1) * LayerPageReport.this.countPerPage;
                endRow = startRow + LayerPageReport.this.countPerPage - 1;
                endRow = Math.min(endRow, totalDataRow - 1);
            } else {
                startRow = 0;
                endRow = 0;
            }
            // 每一页一个新报表
            dataReport = createInitReport();
            // Values of the non-expanded regions are computed while filling. Cells that need
            // values not produced yet are put in unex_cell_list.
            ex_fill(resultSet, isPage);
            if (curPageNumber > verticalTotalPageCount) {
                return null;
            }

            // If the summed row heights exceed the printable height, every row shrinks by the same
            // factor. Example: 1200 FU of rows on 1000 FU of paper scales each row by about 0.833,
            // with the fraction dropped.
            long total_page_height_fu = 0;
            for (int i = 0; i < dataReport.getRowCount(); i++) {
                total_page_height_fu += dataReport.getRowHeight(i).toFU();
            }
            //根据比例向同比例压缩
            if (total_page_height_fu > paperPaintHeight_fu) {
                double percent = (double) paperPaintHeight_fu / (double) total_page_height_fu;
                for (int i = 0; i < dataReport.getRowCount(); i++) {
                    dataReport.setRowHeight(i, FU.getInstance((long) (((double) dataReport.getRowHeight(i).toFU()) * percent)));
                }
            }
            // With rowIndex at -2, references no longer throw RelayExecuteError. rowIndex -
            // startRow is then negative, so each reference yields the whole array of that cell's
            // values on this page, which is what aggregate formulas in deferred cells need.
            lpns.rowIndex = -2;
            // 二级表达式的计算
            for (int i = 0; i < unex_cell_list.size(); i++) {
                // The deferred cells already sit in dataReport, so only their values are replaced
                // here.
                CellElement cell = (CellElement) unex_cell_list.get(i);
                cell.setValue(resolveUnExpandCellELmentValue(cell.getValue()));
            }
            unex_cell_list.clear();
            unex_cell_list = null;

            return dataReport;
        }

        /**
         * Only the read-only attributes and the column widths come from the template. Row heights
         * and cells are written during the fill.
         */
        private PageECReport createInitReport() {
            PageRWorkSheet cur_report = new PageRWorkSheet();
            cur_report.setResultWorkBook(LayerPageReport.this.getResultWorkBook());
            report.copyReadOnlyAttr(cur_report);
            // 复制列宽
            for (int i = 0; i < report.getColumnCount(); i++) {
                cur_report.setColumnWidth(i, report.getColumnWidth(i));
            }

            return cur_report;
        }

        public int getDataStartRow() {
            return startRow;
        }

        public int getDataPageSize() {
            return LayerPageReport.this.countPerPage;
        }

        public int getCurPageNumber() {
            return curPageNumber;
        }

        //根据rs填满每一页
        private int ex_fill(DataModel page_rs, boolean isPage) {
            // ex_expanded_rows is the running output row. Regions are written in order: repeated
            // header, region above the band, expanded rows, region below the band, repeated
            // footer.
            int ex_expanded_rows = 0;
            if (isPage && repeat_page_head_rows != null && curPageNumber >= start_repeat_head_page) {
                ex_expanded_rows += dealwithRepeatHeadRows();
            }
            // The loop keeps the last band marked expandable. ex_FamilyMemberArray marks at most
            // one band, so this is that band or null.
            FamilyLayer expand_layer = null;
            for (int i = 0; i < family_layer_list.size(); i++) {
                FamilyLayer familyLayer = (FamilyLayer) family_layer_list.get(i);
                if (familyLayer.expandable) {
                    expand_layer = familyLayer;
                }
            }
            // Pre-break pages and the first data page take a slice of the region above the band.
            // Example: breaks [4] give rows 0..4 on page 1, and rows 5..(band top - 1) on page 2,
            // which is also the first data page.
            if (curPageNumber <= before_expand_ft_array.length + 1) {
                int topRow = curPageNumber != 1 ? before_expand_ft_array[curPageNumber - 2].intValue() + 1 : 0;
                // The last slice ends just above the expandable band. With no band it runs to the
                // template's row count.
                int bottomRow = curPageNumber != before_expand_ft_array.length + 1 ? before_expand_ft_array[curPageNumber - 1].intValue() :
                        (expand_layer != null ? expand_layer.top - 1 : report.getRowCount());

                // When the repeated header was already written at the top of this page and reaches
                // into the region, the region is taken from the row after the header instead of
                // from topRow, so the header rows are not written twice.
                if (isPage && repeat_page_head_rows != null && curPageNumber >= start_repeat_head_page
                        && repeat_page_head_rows.getTo() - 1 >= topRow) {
                    ex_expanded_rows += ex_unexpand_rect(repeat_page_head_rows.getTo(), bottomRow, ex_expanded_rows);
                } else {
                    ex_expanded_rows += ex_unexpand_rect(topRow, bottomRow, ex_expanded_rows);
                }

            }

            if (expand_layer != null) {
                // Only pages counted as data pages expand rows. The number of rows written
                // advances the output position for what follows.
                if (curPageNumber > before_expand_ft_array.length &&
                        curPageNumber <= verticalTotalPageCount - after_expand_ft_array.length) {
                    //扩展的行数
                    ex_expanded_rows += ex_expand_rect(expand_layer.lfmArray, ex_expanded_rows, expand_layer.top, expand_layer.bottom, page_rs);
                }
                // The last data page and the pages after it take slices of the region below the
                // band. Example: 5 pages with breaks below [12,15] give page 3 rows (band bottom +
                // 1)..12, page 4 rows 13..15, and page 5 rows 16 through the row count.
                if (curPageNumber <= verticalTotalPageCount && curPageNumber >= verticalTotalPageCount - after_expand_ft_array.length) {
                    // index is 0 on the last data page and grows by one on each page after it.
                    int index = after_expand_ft_array.length - verticalTotalPageCount + curPageNumber;
                    int topRow = curPageNumber != verticalTotalPageCount - after_expand_ft_array.length ? after_expand_ft_array[index - 1].intValue() + 1 : (expand_layer.bottom + 1);
                    int bottomRow = curPageNumber != verticalTotalPageCount ? after_expand_ft_array[index].intValue() : report.getRowCount();
                    
                    // The repeated footer rows are cut off this region because they are appended
                    // separately at the bottom.
                    if (isPage && repeat_page_foot_rows != null && verticalTotalPageCount - curPageNumber >=
                            start_repeat_foot_page - 1 && repeat_page_foot_rows.getFrom() >= bottomRow) {
                        // The end row is min(footer start - 1, bottomRow), so it becomes bottomRow
                        // - 1 only when the footer starts exactly at bottomRow. A footer starting
                        // further down leaves bottomRow unchanged.
                        ex_expanded_rows += ex_unexpand_rect(topRow, Math.min(repeat_page_foot_rows.getFrom() - 1, bottomRow), ex_expanded_rows);
                    } else {
                        ex_expanded_rows += ex_unexpand_rect(topRow, bottomRow, ex_expanded_rows);
                    }
                }
            }

            // The footer is added while at least start_repeat_foot_page - 1 pages follow this one.
            // With a value of 2, every page but the last gets it.
            if (isPage && repeat_page_foot_rows != null && verticalTotalPageCount
                    - curPageNumber >= start_repeat_foot_page - 1) {
                ex_expanded_rows += ex_unexpand_rect(repeat_page_foot_rows.getFrom(),
                        repeat_page_foot_rows.getTo() - 1, ex_expanded_rows);
            }
            return ex_expanded_rows;
        }

        /**
         * Writes the header rows at output row 0, since the header is the first thing on the page.
         */
        private int dealwithRepeatHeadRows() {
            return ex_unexpand_rect(repeat_page_head_rows.getFrom(), repeat_page_head_rows.getTo() - 1, 0);
        }

        /**
         * 检测表能否扩展,生成单元格的LayerFamilyMember树
         */
        private void check_layer() {
            // The top-level members collected here are grouped into bands. That grouping fills
            // family_layer_list and decides which band expands.
            List layer_one_list = new ArrayList();
            dealwith_layer(layer_one_list);
            ex_FamilyMemberArray((LayerFamilyMember[]) layer_one_list.toArray(new LayerSheetExecuter.LayerFamilyMember[layer_one_list.size()]));
        }

        /**
         * The table data is looked up in the template workbook by the data set name of dsColumn,
         * and the result set is built with this executor's calculator.
         */
        protected void dealwith_data(String name) {
            data = SynchronizedLiveDataModelUtils.getSourceTableData(report.getTemplateWorkBook(), dsColumn.getDSName());
            resultSet = data.createDataModel(calculator);
        }

        /**
         * 把同层的成员分组为FamilyLayer, 只有第一个可扩展的区域会扩展
         */
        protected void ex_FamilyMemberArray(LayerFamilyMember[] fm_array) {
            // Called once per group of members that share rows. Only the first group containing an
            // expandable member is marked expandable; every later group is written as fixed rows.
            iterateFamilyMemberArray(fm_array, new FamilyMemberIteratorAction() {
                private boolean find_expandable_rect = false;

                public boolean run(LayerFamilyMember fmw, List concurrent_family_member_list, int bottom) {
                    checkIsExpandable(concurrent_family_member_list);
                    boolean expand = false;
                    // find_expandable_rect is shared across calls, so once one band expands, later
                    // bands are not tested.
                    if (!find_expandable_rect) {
                        expand = find_expandable_rect = isExpandableRect((LayerFamilyMember[]) concurrent_family_member_list.toArray(new LayerFamilyMember[0]));
                    } else {
                        expand = false;
                    }
                    //日志
                    FRContext.getLogger().info((expand ? Inter.getLocText("Block_extended") : Inter.getLocText("Block_unextended"))
                            + (fmw.rect.top + 1) + Inter.getLocText("Row"));
                    //provide family_layer
                    family_layer_list.add(new FamilyLayer((LayerFamilyMember[]) concurrent_family_member_list.toArray(new LayerFamilyMember[0]), fmw.rect.top, bottom, expand));
                    // The band spans from the first member's top row to the bottom row given by
                    // the iteration.
                    return false;
                }

                public void checkIsExpandable(List concurrent_family_member_list) {
                    LayerFamilyMember[] lfmArray = (LayerFamilyMember[]) concurrent_family_member_list.toArray(new LayerFamilyMember[0]);
                    for (int i = 0; i < lfmArray.length; i++) {
                        if (find_expandable_rect && lfmArray[i].current.getValue() instanceof DSColumn) {
                            DSColumn dsc = (DSColumn) lfmArray[i].current.getValue();
                        }
                    }
                }
            });
        }

        //判断是否有可扩展的成员
        private boolean isExpandableRect(LayerFamilyMember[] lfm_array) {
            // A band expands if any one of its members qualifies.
            for (int i = 0; i < lfm_array.length; i++) {
                if (isExpandableRect(lfm_array[i])) {
                    return true;
                }
            }
            return false;
        }

        //区分展开与否函数在这个地方
        protected boolean isExpandableRect(LayerFamilyMember lfm) {
            //必须是有展开属性并且是向下展开的才行

            if (lfm.current.getCellExpandAttr() != null) {
                // Direction 0 is required; a cell with no expand attribute, or with any other
                // direction, does not expand.
                if (lfm.current.getCellExpandAttr().getDirection() == 0) {
				}else{
					return false;
				}
			}else{
				return false;
            }

            //数据列直接可扩展
            if (lfm.current.getValue() instanceof DSColumn) {
                // Data columns expand without further checks; the row count then comes from the
                // result set.
                return true;
            }
            Object value = null;

            // Among non-data-column values only formulas can qualify, and only when they evaluate
            // to an array.
            if (!((value = lfm.current.getValue()) instanceof com.fr.base.Formula)) {
                return false;
            }
            String content = ((Formula) value).getContent();
            try {
                // The first character of the formula text is dropped before evaluation. An error
                // is logged and the member is treated as not expandable.
                value = calculator.evalValue(content.substring(1));
                if (!(value instanceof FArray)) {
                    return false;
                }
                // The array's length becomes the data row count, so array formulas drive paging
                // when there is no result set.
                totalDataRow = ((FArray) value).length();
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
                return false;
            }
            return true;
        }

        /**
         * 填充不扩展的行区域
         *
         * @param expandStartRow 写入的起始行
         * @return 写入的行数
         */
        private int ex_unexpand_rect(int topRow, int bottomRow, int expandStartRow) {
            // A non-negative rowIndex means expanded rows were already written, so references
            // switch to whole arrays. A value of -1, which is before any data, is kept, so
            // references there still defer.
            if (lpns.rowIndex >= 0) {
                lpns.rowIndex = -2;
            }
            // Rows above topRow are scanned too, so that merged cells starting higher up but
            // reaching into the region are found.
            for (int i = 0; i <= bottomRow; i++) {
                if (i >= topRow) {
                    dataReport.setRowHeight(expandStartRow + i - topRow, report.getRowHeight(i));
                }
                Iterator cellIt = report.getRow(i);
                while (cellIt.hasNext()) {
                    TemplateCellElement cell = (TemplateCellElement) cellIt.next();
                    // Cells ending above the region are skipped.
                    if (cell.getRow() + cell.getRowSpan() - 1 < topRow) {
                        continue;
                    }
                    // Merged cells are clipped to the region. A cell at row 3 with row span 4,
                    // with topRow 5, starts at 5 with span 3 + 4 - 5 = 2. A span running past
                    // bottomRow is cut to end at bottomRow.
                    int row = (cell.getRow() < topRow) ? topRow : cell.getRow();
                    int row_span = (cell.getRow() < topRow) ? cell.getRow() + cell.getRowSpan() - row : cell.getRowSpan();
                    row_span = ((row + row_span - 1) > bottomRow) ? bottomRow - row + 1 : row_span;
                    // Template rows map to output rows by offset: template row r goes to
                    // expandStartRow + r - topRow.
                    ResultCellElement new_ce = createNewCellElement(cell, cell.getColumn(), row - topRow + expandStartRow, cell.getColumnSpan(), row_span, cell.getValue());
                    // On RelayExecuteError the cell keeps its template value and is still added.
                    // The second pass in execute replaces the value once the page is complete.
                    try {
                        new_ce.setValue(resolveUnExpandCellELmentValue(cell.getValue()));
                    } catch (RelayExecuteError e) {
                        unex_cell_list.add(new_ce);
                    }
                    dataReport.addCellElement(new_ce);
                }
            }
            // Highlight, hyperlink, presentation and shrink run only after every cell of the
            // region exists, so they see the finished rows.
            int expand_rowcount = bottomRow - topRow + 1;
            for (int i = 0; i < expand_rowcount; i++) {
                Iterator cellIt = dataReport.getRow(i + expandStartRow);
                while (cellIt.hasNext()) {
                    PCE cell = (PCE) cellIt.next();
                    dealwith_highlight(cell, dataReport);
                    dealwith_hyperlink(cell, dataReport);
                    dealwith_present(cell);
                    //老报表端收缩
                    dealWithShrink(cell, dataReport);
                }
            }
            return expand_rowcount;
        }

        /**
         * Writes one copy of the band's template rows for each data row of the page. It stops
         * early when the result set has no row at that index, or when reading fails.
         */
        private int ex_expand_rect(LayerFamilyMember[] lfm_array, int expandStartRow, int topRow, int bottomRow, DataModel page_rs) {
            int offset_row = 0;
            int count;
            LOOP:
            for (count = 0; count <= endRow - startRow; count++) {
                try {
                    if (resultSet != null && !resultSet.hasRow(startRow + count)) {
                        break;
                    }
                } catch (TableDataException e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                    break LOOP;
                }

                // Copy number count starts at expandStartRow + count * band height. Example: a
                // 2-row band written from output row 3 puts copy 0 at rows 3–4 and copy 1 at rows
                // 5–6.
                offset_row = count * (bottomRow - topRow + 1) + expandStartRow;
                for (int i = topRow; i <= bottomRow; i++) {
                    dataReport.setRowHeight(i - topRow + offset_row, report.getRowHeight(i));
                }
                
                // rowIndex is the absolute data row. Data columns, array formulas and CRAddress
                // references all read it.
                lpns.rowIndex = startRow + count;
                for (int idx = 0; idx < lfm_array.length; idx++) {
                    LayerFamilyMember lfm = lfm_array[idx];
                    ex_expand_lfm(lfm, topRow, bottomRow - topRow + 1, count, offset_row, page_rs, true);
                }

                for (int i = topRow; i <= bottomRow; i++) {
                    Iterator cellIt = dataReport.getRow(i - topRow + offset_row);
                    while (cellIt.hasNext()) {
                        PCE cell = (PCE) cellIt.next();
                        dealwith_highlight(cell, dataReport);
                        //超级链接
                        dealwith_hyperlink(cell, dataReport);

                        //形态
                        dealwith_present(cell);
                        //老报表端收缩
                        dealWithShrink(cell, dataReport);
                    }
                }
            }
            // count ends as the number of copies written, so the rows written are copies times
            // band height.
            return count * (bottomRow - topRow + 1);
        }

        /**
         * Writes one member and its descendants for one data row. Grouped members can merge with
         * the cell written for the previous row instead of creating a new one.
         */
        private void ex_expand_lfm(LayerFamilyMember lfm, int topRow, int row_range, int count, int offset_row, DataModel page_rs, boolean group) {
            ColumnRow cr = ColumnRow.valueOf(lfm.current.getColumn(), offset_row + lfm.current.getRow() - topRow);
            Object value = resolveExpandCellElementValue(lfm, page_rs, lpns.rowIndex, calculator);
            ResultCellElement cell = (ResultCellElement) lpns.lcMap.get(lfm.current_cr);
            // A cell merges only when: this is not the first row on the page; its parent merged
            // (or it is a top-level member); it is grouped; it spans the whole band height; a
            // previous cell exists; and its value is non-null and equal to the previous value.
            // Example: group values X, X, Y in a one-row band give one X cell of span 2 and a new
            // Y cell.
            if (count != 0 && group && lfm.isGroup && lfm.current.getRowSpan() == row_range && cell != null &&
                    value != Primitive.NULL && ComparatorUtils.equals(value, cell.getValue())) {
                // Grows the earlier cell instead of adding one. Setting cell to null tells the
                // children they may merge too.
                cell.setRowSpan(cell.getRowSpan() + row_range);
                cell = null;
            } else {
                cell = createNewCellElement(lfm.current, cr.getColumn(), cr.getRow(), lfm.current.getColumnSpan(), lfm.current.getRowSpan(), value);
                dataReport.addCellElement(cell);
                // Records the cell by its template position, so the next data row can compare
                // against it and extend it.
                lpns.lcMap.put(lfm.current_cr, cell);
            }
            if (lfm.sons != null) {
                for (int i = 0; i < lfm.sons.size(); i++) {
                    LayerFamilyMember son_lfm = (LayerFamilyMember) lfm.sons.get(i);

                    // Children get group = true only when this member merged, so a child never
                    // merges across a change in its parent.
                    ex_expand_lfm(son_lfm, topRow, row_range, count, offset_row, page_rs, cell == null);
                }
            }
        }

        /**
         * The result cell keeps its template cell so that highlight and presentation can be read
         * from it later. Style, GUI and page attributes are set from the template.
         */
        private PCE createNewCellElement(TemplateCellElement originalCell,
                                         int col, int row, int colspan, int rowspan, Object value) {
            PCE new_ce = new PCE(col, row, colspan, rowspan, value);
            new_ce.setCe_from(originalCell);
            new_ce.setStyle(originalCell.getStyle());
            new_ce.setCellGUIAttr(originalCell.getCellGUIAttr());
            new_ce.setCellPageAttr(originalCell.getCellPageAttr());
            try {
                // The hyperlink group is cloned. If cloning fails, the hyperlink group is left
                // unset.
                new_ce.setNameHyperlinkGroup(originalCell.getNameHyperlinkGroup() == null ? null
                        : (NameJavaScriptGroup) originalCell.getNameHyperlinkGroup().clone());
            } catch (CloneNotSupportedException e) {
                // ignored
            }
            return new_ce;
        }

        /**
         * Outside the expanded band, data columns have no current row, so they show null. Formulas
         * are evaluated without their first character. On an evaluation error the error is logged
         * and the formula object itself stays as the value.
         */
        private Object resolveUnExpandCellELmentValue(Object value) {
            if (value instanceof Formula) {
                String content = ((Formula) value).getContent();
                try {
                    // RelayExecuteError extends Error, so it passes this catch and reaches
                    // ex_unexpand_rect, which defers the cell.
                    value = calculator.evalValue(content.substring(1));
                } catch (Exception e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                }
            } else if (value instanceof DSColumn) {
                value = null;
            }
            return value;
        }

        /**
         * 计算扩展区单元格的值
         * */
        private Object resolveExpandCellElementValue(LayerFamilyMember lfm, DataModel page_rs, int rowIndex, Calculator calculator) {
            // Computes the value for the current data row and appends it to the per-template-cell
            // history that later references read.
            Object value = lfm.current.getValue();
            if (value instanceof DSColumn) {
                // Data columns read the result set at the absolute row index.
                value = getTableDataValue(page_rs, rowIndex, lfm.getColumnIndex(page_rs));

            } else if (value instanceof Formula) {
                String content = ((Formula) value).getContent();
                try {
                    value = calculator.evalValue(content.substring(1));
                } catch (Exception e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                }
                // Array formulas yield the element for the current row; a row beyond the array's
                // length gives Primitive.NULL.
                if (value instanceof FArray) {
                    // 数组取当前行对应的元素
                    if (((FArray) value).length() > rowIndex) {
                        value = ((FArray) value).elementAt(rowIndex);
                    } else {
                        value = Primitive.NULL;
                    }
                }
            }
            // Values are appended in the order rows are written, so element k of the history
            // belongs to the k-th row on this page.
            lpns.putCrValue(lfm.current_cr, value);
            return value;
        }

        //几种重要表达式的执行

        private void dealwith_hyperlink(CellElement cell, Report report) {
            // Evaluates the formula parameters of each hyperlink, with the page sheet and this
            // cell's position set on the calculator.
            if (cell == null) return;
            if (cell.getNameHyperlinkGroup() != null) {
                Report oldReport = (Report) calculator.getAttribute(Report.class);
                calculator.setAttribute(Report.class, report);
                calculator.setAttribute(ColumnRow.class, ColumnRow.valueOf(cell.getColumn(), cell.getRow()));
                NameJavaScriptGroup g = cell.getNameHyperlinkGroup();
                for (int i = 0; i < g.size(); i++) {
                    // 计算超链参数中的公式
                    JavaScript javaScript = g.getNameHyperlink(i).getJavaScript();
                    ParameterProvider[] parameters = javaScript.getParameters();
                    if (!ArrayUtils.isEmpty(parameters)) {
                        for (int pi = 0; pi < parameters.length; pi++) {
                            ParameterProvider reportletParameter = parameters[pi];
                            Object pv = reportletParameter.getValue();
                            if (pv instanceof Formula) {
                                Formula reportletFormula = (Formula) pv;
                                // The result is stored on the parameter's formula object, inside
                                // the cell's own hyperlink group.
                                reportletFormula.setResult(ScriptUtils.executeNormalFormula(calculator, reportletFormula, ColumnRow.valueOf(cell.getColumn(), cell.getRow())));
                            }
                        }
                    }
                }
                // Only the Report attribute is restored; the ColumnRow attribute stays at this
                // cell.
                calculator.setAttribute(Report.class, oldReport);
            }

        }

        /**
         * Highlight rules come from the template cell but are applied to the result cell, with the
         * page sheet and the result position set on the calculator.
         */
        private void dealwith_highlight(PCE cell, Report report) {
            if (cell == null || report == null) return;
            HighlightGroup highlightGroup = cell.getCe_from().getHighlightGroup();
            if (highlightGroup == null) {
                return;
            }
            Report oldReport = (Report) calculator.getAttribute(Report.class);
            calculator.setAttribute(Report.class, report);
            calculator.setAttribute(ColumnRow.class, ColumnRow.valueOf(cell.getColumn(), cell.getRow()));
            highlightGroup.execute(cell, calculator);
            //将旧报表放回去
            calculator.setAttribute(Report.class, oldReport);
        }

        /**
         * When the template has a presentation, the displayed value replaces the computed one.
         */
        private void dealwith_present(PCE cell) {
            if (cell.getCe_from().getPresent() != null) {
                cell.setValue(cell.getCe_from().getPresent().present(cell.getValue(), calculator));
            }
        }

        private Object getTableDataValue(DataModel resultSet, int rowIndex, int columnIndex) {
            return DataCoreUtils.getTableDataValue(resultSet, rowIndex, columnIndex);
        }

        @Override
		public DataModel createDBDataModel(DBTableData data, String sql) {
        	if (data == null) {
				return null;
			}
            // A dedicated model is used only for the executor's own data set; any other table data
            // goes through the inherited path.
            if (this.data != null && this.data.equals(data)) {
				// In paged mode the parameters come from a new calculator, which has the template
				// workbook as its table data source and the parameter map as its name space, and
				// are then processed with this executor's calculator. The page size is
				// countPerPage.
				if (perPage) {
					Calculator c = Calculator.createCalculator();
					c.setAttribute(TableDataSource.class, report.getTemplateWorkBook());
					c.pushNameSpace(ExecuteParameterMapNameSpace.create(parameterMap));
					ParameterProvider[] dps = data.getParameters(c);
					Parameter[] ps = Parameter.providers2Parameter(Calculator.processParameters(calculator, dps));
					return new LayerPageQueryDBDataModel(data.getDatabase(), sql, data.getPageQuerySql(), ps, getDataPageSize());
				} else {
					// Export sets pass perPage = false and get a model without the page-query SQL.
					return new LayerDBDataModel(data.getDatabase(), sql);
				}
			}
			return super.createDBDataModel(data, sql);
		}
        
        /**
         * Release resources
         */
        protected void release() {
            // Clears the name space maps, releases the table data, then releases the result set. A
            // failure in the last step is logged, not thrown.
            if (null != lpns) {
                lpns.release();
            }
            releaseTableData();
            try {
                if (null != resultSet) {
                    resultSet.release();
                }
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }

        // 公式计算时提供单元格的值
        private class LayerPageNameSpace extends AbstractNameSpace {
            // Values computed for each template cell
            private Map crMap;
            // Last result cell created for each template cell
            private Map lcMap;
            // Current data row index
            private int rowIndex = -1;

            /**
             * Name space maps are keyed by template cell position. crMap holds the FArray history
             * of values; lcMap holds the last result cell created.
             */
            private LayerPageNameSpace() {
                crMap = new HashMap();
                lcMap = new HashMap();
            }

            // Reset before executing each page
            private void reInit() {
                // rowIndex -1 makes references throw RelayExecuteError until expansion sets a real
                // row, so content above the band is deferred.
                rowIndex = -1;
                crMap.clear();
                lcMap.clear();
            }

            private void putCrValue(ColumnRow cr, Object value) {

                // Creates the history array on first use, then appends; repeated puts for the same
                // cell build one array per page.
                FArray array = (FArray) crMap.get(cr);
                if (null == array) {
                    array = new FArray();
                    crMap.put(cr, array);
                }
                array.add(value);

            }

            private Object getCurrentCrValue(ColumnRow cr) {
                // -1 means no data row exists yet on this page, so the caller must defer the
                // formula.
                if (rowIndex == -1) {
                    throw new RelayExecuteError();
                }

                FArray array = (FArray) crMap.get(cr);
                if (null == array || array.length() == 0) {
                    return null;
                }

                // Page-relative lookup: with startRow 60, rowIndex 62 returns the third value
                // written for that cell. A value not produced yet gives null.
                if (rowIndex - startRow >= 0) {
                    if (array.length() > rowIndex - startRow) {
                        return array.elementAt(rowIndex - startRow);
                    } else {
                        return null;
                    }
                } else {
                    // A negative offset (rowIndex -2 after expansion) returns every value of the
                    // cell on this page.
                    return array;
                }
            }

            public Object getVariable(Object var, CalculatorProvider calculator) {
                Object result = null;
                // The name is matched without regard to case and resolves to the data row count.
                if (var instanceof String && "$$fr_totalRowCount".equalsIgnoreCase((String) var)) {
                    return new Integer(totalDataRow);
                }
                if (var instanceof ColumnRowRange) {
                    // A range without an end is reduced to its single start cell, so a one-cell
                    // range acts like a plain cell reference.
                    if (((ColumnRowRange) var).getTo() == null) {
                        ColumnRowLiteral from_literal = ((ColumnRowRange) var).getFrom();
                        var = (from_literal == null) ? null : from_literal.getTargetColumnRow();
                    }
                } else if (var instanceof CRAddress) {
                    // A CRAddress gives the 1-based current data row: rowIndex 60 yields 61.
                    result = new Integer(rowIndex + 1);
                }

                if (var instanceof ColumnRow) {
                    result = getCurrentCrValue((ColumnRow) var);
                }

                if (result != null) {
                    return result;
                } else {
                    return null;
                }
            }

            /**
             * Clears both maps; the name space stays on the calculator and can be reused after
             * reInit.
             */
            protected void release() {
                if (null != crMap) {
                    crMap.clear();
                }
                if (null != lcMap) {
                    lcMap.clear();

                }
            }
        }

    }

    // Result cell that keeps its source template cell
    private static class PCE extends DefaultPageCellElement {
        /**
         * Template cell this result came from. Highlight and presentation read it, so it must be
         * set right after construction.
         */
        private TemplateCellElement ce_from;

        public PCE(int column, int row, int columnSpan, int rowSpan, Object value) {
            super(column, row, columnSpan, rowSpan, value);
        }

        public TemplateCellElement getCe_from() {
            return ce_from;
        }

        public void setCe_from(TemplateCellElement ceFrom) {
            ce_from = ceFrom;
        }
    }

    /**
     * One band of template rows top..bottom with its members. expandable is true for at most one
     * band per executor.
     */
    protected static class FamilyLayer {
        protected LayerSheetExecuter.LayerFamilyMember[] lfmArray;
        protected int top;
        protected int bottom;
        protected boolean expandable;

        private FamilyLayer(LayerSheetExecuter.LayerFamilyMember[] lfmArray, int top, int bottom, boolean expandable) {
            this.lfmArray = lfmArray;
            this.top = top;
            this.bottom = bottom;
            this.expandable = expandable;
        }
    }

    /**
     * Extends Error, not Exception, so that it passes the catch (Exception) blocks around formula
     * evaluation and reaches ex_unexpand_rect, which defers the cell.
     */
    private static class RelayExecuteError extends Error {
    }
    

}
