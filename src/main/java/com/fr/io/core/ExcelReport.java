/*
 * Serves as an abstract base for a result report that presents a set of paged report pages as one
 * continuous cell grid. Most ResultECReport operations here throw UnsupportedOperationException.
 * The working part is the inner ExcelCellIterator, which walks strips of page providers row by row
 * and shifts each cell into whole-report coordinates. Along the way it fills the shared
 * column-width and row-height lists, collects float elements into floatList and inserts page-break
 * markers. Subclasses supply findNext and the two setup hooks that init calls.
 */
package com.fr.io.core;

import com.fr.base.DynamicUnitList;
import com.fr.base.FRContext;
import com.fr.main.FineBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.ClippedPageProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportPageAttrProvider;
import com.fr.page.ReportPageProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.privilege.finegrain.ColumnRowPrivilegeControl;
import com.fr.report.block.ResultBlock;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultPageCellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.cell.cellattr.CellPageAttr;
import com.fr.report.core.ReportHF;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.report.Report;
import com.fr.report.report.ResultECReport;
import com.fr.script.Calculator;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UnitRectangle;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * This class represents a free excel report.
 */
public abstract class ExcelReport implements ResultECReport {

    /**
     * The column dynamic unit list since column width can change.
     */
    protected DynamicUnitList columnWidthList = null;
    /**
     * The row dynamic unit list,since  row height can change.
     */
    protected DynamicUnitList rowHeightList = null;

    /**
     * Float elements gathered by the latest iterator; each init replaces it with a new list, so it
     * stays null until an iterator has been initialised.
     */
    private List floatList = null;

    /**
     * Like most members below, this throws UnsupportedOperationException instead of returning a
     * value.
     */
    @Override
    public FineBook getBook() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public UnitRectangle getBounds() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setBounds(UnitRectangle bounds) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean isElementCaseReport() {
        return true;
    }

    @Override
    public ResultCellElement getResultCellElement(int column, int row) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void addCellElement(ResultCellElement cell) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void addCellElement(ResultCellElement cell, boolean override) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean removeCellElement(ResultCellElement cell) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public ResultCellElement removeResultCellElement(int column, int row) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    protected CellElement createDefaultCellElementCase() {
        return new DefaultPageCellElement();
    }

    @Override
    public Iterator iteratorOfElementCase() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public ResultBlock getResultBlock(int index) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int[] getColumnMappingArray() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int[] getRowMappingArray() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setReportSettings(ReportSettingsProvider reportSettings) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setHeader(int reportPageType, ReportHF reportHF) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setFooter(int reportPageType, ReportHF reportHF) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void readXML(XMLableReader reader) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void writeCommonXML(XMLPrintWriter writer) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setReportPageAttr(ReportPageAttrProvider reportPageAttr) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setColumnWidth(int column, UNIT newValue) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setRowHeight(int row, UNIT newValue) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void insertColumn(int columnIndex) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void insertRow(int rowIndex) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void removeColumn(int columnIndex) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void removeColumn(List columnIndexList) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void removeRow(int rowIndex) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void removeRow(List rowIndexList) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setCellValue(int column, int row, Object newValue) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Object getCellValue(int column, int row) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public CellElement getCellElement(int column, int row) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Iterator getColumn(int columnIndex) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public CellElement removeCellElement(int column, int row) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void removeAllCellElements() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void merge(int rowFrom, int rowTo, int colFrom, int colTo) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Iterator intersect(int column, int row, int width, int height) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int getColumnCount() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int getRowCount() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Iterator getRow(int rowIndex) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void addFloatElement(FloatElement floatElement) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean removeFloatElement(FloatElement floatElement) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public FloatElement removeFloatElement(String name) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void removeAllFloatElements() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void bringFloatElementToFront(FloatElement floatElement) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void sendFloatElementToBack(FloatElement floatElement) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void bringFloatElementForward(FloatElement floatElement) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void sendFloatElementBackward(FloatElement floatElement) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public FloatElement getFloatElement(String name) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Iterator floatIterator() {
        // Returns null, not an empty iterator, while floatList has not yet been created by an
        // ExcelCellIterator's init.
        return floatList == null ? null : floatList.iterator();
    }

    @Override
    public ResultWorkBook getResultWorkBook() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void setResultWorkBook(ResultWorkBook resultWorkBook) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public ResultElementCase getDefaultResultBlock() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void recalculate(Report report, Map parameterMap) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public PageSetProvider generateReportPageSet(PaperSettingProvider paperSetting) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Cloning is refused with CloneNotSupportedException instead of returning a copy.
        throw new CloneNotSupportedException("Not supported yet.");
    }

    /**
     * Iterator with one cell of lookahead, produced by subclass-written findNext. iteratePageArray
     * emits one cell per call and keeps its place in current_row, current_page_x and current_it,
     * so the next call resumes right after it.
     */
    protected abstract class ExcelCellIterator implements Iterator {

        /**
         * Lookahead cell that next() returns; null means iteration is over.
         */
        protected CellElement next;
        /**
         * The x,y cursor of page.
         */
        protected int current_page_y;
        /**
         * Index of the page within the current strip; dealPageAttr also compares it with maxX when
         * choosing break flags.
         */
        protected int current_page_x;
        /**
         * One flag per page column, set once that page's bottom-right cell or a marker has been
         * emitted, so each page gets at most one marker per strip; cleared when a strip ends.
         */
        protected boolean[] x_checklast;

        /**
         * The helpers below take maxX and maxY as parameters of the same names rather than reading
         * these fields.
         */
        protected int maxX;
        protected int maxY;

        /**
         * The x,y cursor of report.
         */
        private int current_row;
        /**
         * Iterator over the current row of the current page. It stays set between calls so
         * iteration can resume mid-row, and it is reset to null when that page's row is exhausted.
         */
        private Iterator current_it;
        /**
         * Top-left of the current page in report coordinates: x grows by each page's column count
         * across a strip, and y by the strip's row count.
         */
        private Point current_offset;

        protected void init() {
            // Each init starts a new float list on the enclosing report, dropping what an earlier
            // iterator collected.
            floatList = new ArrayList();

            current_offset = new Point(0, 0);
            // The offset and flags must exist before the subclass hook and the first findNext run.
            x_checklast = new boolean[initial_x_checklast_size()];
            initial_varibles_by_constructor();
            findNext();

            // If the pages yield no cell, a blank cell at (0,0) with empty text is returned, so
            // hasNext is true at least once.
            if (next == null) {
                next = new DefaultPageCellElement(0, 0, "");
            }
        }

        protected abstract int initial_x_checklast_size();

        protected abstract void initial_varibles_by_constructor();

        @Override
        public boolean hasNext() {
            return next != null;
        }

        @Override
        public Object next() {
            if (!hasNext()) {
                throw new NoSuchElementException("At last element");
            }
            // Hands out the prefetched cell after computing the following one, so findNext must
            // leave next null once nothing remains.
            CellElement ce = next;
            findNext();
            return ce;
        }

        protected abstract void findNext();

        private void initColumnRowList(int first_y, ClippedPageProvider rp) {

            // Widths come only from the first strip and heights only from the first page of each
            // strip, both at row 0, so each page is copied once. For example, pages of 3 and 4
            // columns fill widths at report columns 0-2 and 3-6, because offset.x is 3 for the
            // second page.
            if (current_page_y == first_y && current_row == 0) {
                for (int c = 0; c < rp.getColumnCount(); c++) {
                    columnWidthList.set(current_offset.x + c, rp.getColumnWidth(c));
                }
            }
            if (current_page_x == 0 && current_row == 0) {
                for (int c = 0; c < rp.getRowCount(); c++) {
                    rowHeightList.set(current_offset.y + c, rp.getRowHeight(c));
                }
            }
        }

        private void initCurrentIt(int first_y, ClippedPageProvider rp) {
            /**
             * current_it 在跳入下一页后会置空，这个需要判断下
             */
            if (current_it != null) {
                return;
            }

            // Starts this page's iterator for the row index current_row.
            current_it = rp.getRow(current_row);


            initColumnRowList(first_y, rp);

            //获取浮动元素
            if (current_row == 0) {
                // Floats are copied once per page, during its visit at row 0.
                for (Iterator float_it = rp.floatIterator(); float_it.hasNext(); ) {
                    FloatElement tmpFloatElement = (FloatElement) float_it.next();
                    floatList.add(tmpFloatElement);
                }
            }
        }

        protected boolean iteratePageArray(ReportPageProvider[] page_array, int first_y, boolean isPage, int maxX, int maxY) {
            // If the first page cannot be clipped, false is returned without touching any cursor.
            ClippedPageProvider clipped = ExporterUtils.support(page_array[0]);
            if (clipped == null) {
                return false;
            }

            // The row count comes from the first page of the strip, and every page in the strip is
            // asked for that same row index.
            int rc = clipped.getRowCount();

            // Both loops start from the saved cursors rather than 0, so a call that follows a true
            // result continues where the last one stopped.
            for (; current_row < rc; current_row++) {

                for (; current_page_x < page_array.length; current_page_x++) {
                    ClippedPageProvider rp = ExporterUtils.support(page_array[current_page_x]);
                    initCurrentIt(first_y, rp);
                    // One cell per call: it is placed in next, and current_it is left as is for
                    // the next call.
                    if (current_it.hasNext()) {
                        dealCurrentCellElement(isPage, rp, maxX, maxY);
                        return true;
                    }

                    // When a page's last row is exhausted without its bottom-right cell having
                    // been seen, a break marker is emitted instead.
                    if (checkIsPage(rc)) {
                        dealPage(isPage, rp, maxX, maxY);
                        return true;
                    }

                    // The next page in the strip starts its columns after this page's columns.
                    current_it = null;
                    current_offset.x += rp.getColumnCount();
                }
                // After every page has given this row index, go back to the first page and column
                // offset 0.
                current_page_x = 0;
                current_offset.x = 0;
            }


            // Strip finished: clear the marker flags, move offset.y down by the strip's rows and
            // restart at row 0. For example, a 10-row strip at offset.y 0 makes the next strip
            // start at report row 10.
            for (int xi = 0; xi < x_checklast.length; xi++) {
                x_checklast[xi] = false;
            }

            current_offset.y += current_row;
            current_row = 0;

            return false;
        }

        private void dealCurrentCellElement(boolean isPage, ClippedPageProvider rp, int maxX, int maxY) {
            CellElement tmpCellElement = (CellElement) current_it.next();

            // The corner test uses page-local coordinates, so it must run before the shift below.
            // A cell counts when its span ends on both the page's last row and its last column,
            // for example row 3 with rowspan 2 in a 5-row page.
            if (tmpCellElement.getRow() + tmpCellElement.getRowSpan() == rp.getRowCount() && tmpCellElement.getColumn() + tmpCellElement.getColumnSpan() == rp.getColumnCount()) {
                // 检测到位于最后一行且最后一列的单元格时，做一些分页设置
                if (tmpCellElement.getCellPageAttr() != null) {
                    try {
                        // The cell's page attribute is replaced by a clone before break flags are
                        // set on it.
                        tmpCellElement.setCellPageAttr((CellPageAttr) tmpCellElement.getCellPageAttr().clone());
                    } catch (CloneNotSupportedException e) {
                        FRContext.getLogger().error(e.getMessage(), e);
                    }
                } else {
                    tmpCellElement.setCellPageAttr(new CellPageAttr());
                }
                dealPageAttr(isPage, tmpCellElement, maxX, maxY);//分页设置

                // Marking the page here stops checkIsPage from adding a separate marker for it.
                if (x_checklast.length > current_page_x) {
                    x_checklast[current_page_x] = true;
                }
            }

            // Shift into report coordinates: a cell at page column 2, row 1 with offset (3,10)
            // becomes column 5, row 11.
            tmpCellElement.setRow(tmpCellElement.getRow() + current_offset.y);
            tmpCellElement.setColumn(tmpCellElement.getColumn() + current_offset.x);

            next = tmpCellElement;
        }

        private boolean checkIsPage(int rc) {
            // True only on the page's last row, with the flag index in range and no corner cell or
            // marker yet for this page.
            return current_row == rc - 1 && x_checklast.length > current_page_x && !x_checklast[current_page_x];
        }

        private void dealPage(boolean isPage, ClippedPageProvider rp, int maxX, int maxY) {
            //在每页的最后一行和列插入一个DefaultPageCellElement,用来表示分页标记
            //具体的说：对于一个块来说，块在最后一列而不在最后一行，用行分页标记表示(PageAfterRow)。
            //块在最后一行而不在最后一列，用列分页标记表示（PageAfterColumn）。
            CellElement cell = new DefaultPageCellElement();//功能元素分页表示类
            // The marker sits on the page's last cell in report coordinates: a 5-row, 4-column
            // page at offset (4,10) gets row 14, column 7.
            cell.setRow(current_offset.y + rp.getRowCount() - 1);
            cell.setColumn(current_offset.x + rp.getColumnCount() - 1);
            cell.setCellPageAttr(new CellPageAttr());
            dealPageAttr(isPage, cell, maxX, maxY);//分页设置

            x_checklast[current_page_x] = true;

            next = cell;
        }

        private void dealPageAttr(boolean isPage, CellElement cell, int maxX, int maxY) {
            // When isPage is true, no break flags are set on the cell.
            if(isPage) {
                return;
            }
            // Example with maxX=1 and maxY=2: page (1,0) gets a row break, (0,2) a column break,
            // (0,0) both, and (1,2) none.
            if (current_page_x != maxX || current_page_y != maxY) {        //如果当前页不是最后一页
                if (current_page_x == maxX) {                             //如果在最后一列
                    cell.getCellPageAttr().setPageAfterRow(true);  //则是行分页标志
                } else if (current_page_y == maxY) {                      //如果在最后一行
                    cell.getCellPageAttr().setPageAfterColumn(true);//则是列分页标志
                } else {                                                   //如果不在最后一列，也不在最后一行
                    cell.getCellPageAttr().setPageAfterRow(true);          //则同时是行分页和列分页标识
                    cell.getCellPageAttr().setPageAfterColumn(true);
                }
            }
        }

        @Override
        public void remove() {
            // Removal is not supported by this iterator.
            throw new UnsupportedOperationException();
        }
    }

    /**
     * 处理各个过滤器对widget的预处理
     * 默认没有process
     * 扩展可以改写process
     *
     * @param resultbook 结果报表
     * @return 结果报表
     */
    @Override
    public ResultECReport processWidgetAsImage(ResultECReport resultbook) {
        // Returns the given report unchanged.
        return resultbook;
    }

    public DynamicUnitList getRowHeightList_DEC() {
        // Returns the field itself, which the iterator fills with row heights, not a copy.
        return rowHeightList;
    }

    public DynamicUnitList getColumnWidthList_DEC() {
        // Returns the field itself, which the iterator fills with column widths, not a copy.
        return columnWidthList;
    }

    /**
     * The privilege methods do nothing and the getters return null, so this class stores no row or
     * column privilege control.
     */
    @Override
    public void addRowPrivilegeControl(int row, String selectedRole) {
        //do nothing
    }

    @Override
    public void addColumnPrivilegeControl(int column, String selectedRole) {
        //do nothing
    }

    @Override
    public void removeColumnPrivilegeControl(int column, String selectedRole) {
        //do nothing
    }

    @Override
    public void removeRowPrivilegeControl(int row, String selectedRole) {
        //do nothing
    }

    @Override
    public ColumnRowPrivilegeControl getRowPrivilegeControl(int row) {
        return null;
    }

    @Override
    public ColumnRowPrivilegeControl getColumnPrivilegeControl(int column) {
        return null;
    }

    /**
     * Shrinking to fit the paper does nothing here.
     */
    @Override
    public void shrinkToFitPaper(Calculator calculator) {
        //do nothing
    }
}
