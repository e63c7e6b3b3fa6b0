/*
 * Implements a grid sheet by passing every call about cells, rows, columns, sizes, floating
 * elements, privileges, page attributes and XML to one ElementCaseBlockImplement that the subclass
 * supplies during construction. The sheet itself keeps only its book, its print settings and two
 * maps of page headers and footers keyed by page type. Cloning replaces the block with a full or
 * empty copy and gives the copy its own header and footer maps and a cloned settings object.
 * copyReadOnlyAttr hands those same three attributes on to a computed result sheet. Equality
 * compares only the class, the block and the settings.
 */
package com.fr.report.report;

import com.fr.base.DynamicUnitList;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.main.FineBook;
import com.fr.page.ReportHFProvider;
import com.fr.page.ReportPageAttrProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.privilege.finegrain.ColumnRowPrivilegeControl;
import com.fr.report.block.ElementCaseBlockImplement;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cellcase.CellCase;
import com.fr.report.cellcase.DefaultCellCase;
import com.fr.report.core.ReportHF;
import com.fr.script.Calculator;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UnitRectangle;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A grid sheet: it hands everything about its cells to its block, and keeps its book and its
 * print settings.
 */
public abstract class AbstractECReport implements ECReport {

    /**
     * Owned by this sheet; both clone methods swap in a copy, so a clone never shares it.
     */
    protected ElementCaseBlockImplement block;
    /**
     * Transient, so Java serialization skips it; super.clone copies the reference, so a clone
     * points at the same book.
     */
    private transient FineBook book;
    private ReportSettingsProvider reportSettings;
    // the headers and footers of the pages, by the type of page
    private Map<Integer, ReportHFProvider> headers = new HashMap<Integer, ReportHFProvider>();
    /**
     * Keyed by page type like headers; looking up a type with no entry yields null.
     */
    private Map<Integer, ReportHFProvider> footers = new HashMap<Integer, ReportHFProvider>();

    /**
     * This runs before the subclass's own field initializers, so an override of the factory must
     * not rely on subclass fields.
     */
    protected AbstractECReport() {
        block = createElementCaseBlockImplement();
    }

    /**
     * Called exactly once per instance, from the constructor.
     */
    protected abstract ElementCaseBlockImplement createElementCaseBlockImplement();

    public ElementCaseBlockImplement getBlock() {
        return block;
    }

    public FineBook getBook() {
        return book;
    }

    public void setBook(FineBook book) {
        this.book = book;
    }

    public ReportSettingsProvider getReportSettings() {
        return reportSettings;
    }

    public void setReportSettings(ReportSettingsProvider reportSettings) {
        this.reportSettings = reportSettings;
    }

    public ReportHFProvider getHeader(int reportPageType) {
        return headers.get(Integer.valueOf(reportPageType));
    }

    public ReportHFProvider getFooter(int reportPageType) {
        return footers.get(Integer.valueOf(reportPageType));
    }

    /**
     * A later call for the same page type replaces the earlier header; null is stored as given.
     */
    public void setHeader(int reportPageType, ReportHF header) {
        headers.put(Integer.valueOf(reportPageType), header);
    }

    public void setFooter(int reportPageType, ReportHF footer) {
        footers.put(Integer.valueOf(reportPageType), footer);
    }

    /**
     * Gives a result sheet computed from this one the attributes it keeps as they are: the print
     * settings (a copy), the headers and the footers.
     */
    public void copyReadOnlyAttr(AbstractECReport result) {
        try {
            // The settings are cloned so the result can change its own settings without altering
            // this template; null stays null.
            result.reportSettings = reportSettings == null ? null : (ReportSettingsProvider) reportSettings.clone();
        } catch (CloneNotSupportedException e) {
            // The checked exception is rethrown unchecked because the method declares none.
            throw new RuntimeException(e);
        }
        // New maps keep later additions to the result from reaching this sheet, but the header and
        // footer objects themselves are shared.
        result.headers = new HashMap<Integer, ReportHFProvider>(headers);
        result.footers = new HashMap<Integer, ReportHFProvider>(footers);
    }

    public DynamicUnitList getRowHeightList_DEC() {
        return block.getRowHeightList_DEC();
    }

    public DynamicUnitList getColumnWidthList_DEC() {
        return block.getColumnWidthList_DEC();
    }

    /**
     * Page attributes live in the block, so they are copied with it on clone and pass through
     * __mod_column_row with the grid.
     */
    public ReportPageAttrProvider getReportPageAttr() {
        return block.getReportPageAttr();
    }

    public void setReportPageAttr(ReportPageAttrProvider reportPageAttr) {
        block.setReportPageAttr(reportPageAttr);
    }

    public Iterator<FloatElement> floatIterator() {
        return block.floatIterator();
    }

    public void addFloatElement(FloatElement floatElement) {
        block.addFloatElement(floatElement);
    }

    public boolean removeFloatElement(FloatElement floatElement) {
        return block.removeFloatElement(floatElement);
    }

    public FloatElement removeFloatElement(String name) {
        return block.removeFloatElement(name);
    }

    public void removeAllFloatElements() {
        block.removeAllFloatElements();
    }

    public void bringFloatElementToFront(FloatElement floatElement) {
        block.bringFloatElementToFront(floatElement);
    }

    public void sendFloatElementToBack(FloatElement floatElement) {
        block.sendFloatElementToBack(floatElement);
    }

    public void bringFloatElementForward(FloatElement floatElement) {
        block.bringFloatElementForward(floatElement);
    }

    public void sendFloatElementBackward(FloatElement floatElement) {
        block.sendFloatElementBackward(floatElement);
    }

    public FloatElement getFloatElement(String name) {
        return block.getFloatElement(name);
    }

    /**
     * Writes only what the block holds; the settings, headers and footers are not written here.
     */
    public void writeCommonXML(XMLPrintWriter writer) {
        block.writeCommonXML(writer);
    }

    public UnitRectangle getBounds() {
        return block.getBounds();
    }

    public void setBounds(UnitRectangle bounds) {
        block.setBounds(bounds);
    }

    public void addRowPrivilegeControl(int row, String selectedRole) {
        block.addRowPrivilegeControl(row, selectedRole);
    }

    public void addColumnPrivilegeControl(int column, String selectedRole) {
        block.addColumnPrivilegeControl(column, selectedRole);
    }

    public void removeRowPrivilegeControl(int row, String selectedRole) {
        block.removeRowPrivilegeControl(row, selectedRole);
    }

    public void removeColumnPrivilegeControl(int column, String selectedRole) {
        block.removeColumnPrivilegeControl(column, selectedRole);
    }

    public ColumnRowPrivilegeControl getRowPrivilegeControl(int row) {
        return block.getRowPrivilegeControl(row);
    }

    public ColumnRowPrivilegeControl getColumnPrivilegeControl(int column) {
        return block.getColumnPrivilegeControl(column);
    }

    public void shrinkTOFitRowHeightForCellElement(CellElement cell) {
        block.shrinkTOFitRowHeightForCellElement(cell);
    }

    public void shrinkTOFitColumnWidthForCellElement(CellElement cell) {
        block.shrinkTOFitColumnWidthForCellElement(cell);
    }

    public void addCellElement(CellElement cell) {
        block.addCellElement(cell);
    }

    public void addCellElement(CellElement cell, boolean override) {
        block.addCellElement(cell, override);
    }

    public Object getCellValue(int column, int row) {
        return block.getCellValue(column, row);
    }

    public void setCellValue(int column, int row, Object value) {
        block.setCellValue(column, row, value);
    }

    public CellElement getCellElement(int column, int row) {
        return block.getCellElement(column, row);
    }

    public boolean removeCellElement(CellElement cell) {
        return block.removeCellElement(cell);
    }

    public CellElement removeCellElement(int column, int row) {
        return block.removeCellElement(column, row);
    }

    public void removeAllCellElements() {
        block.removeAllCellElements();
    }

    public void insertRow(int rowIndex) {
        block.insertRow(rowIndex);
    }

    public void removeRow(int rowIndex) {
        block.removeRow(rowIndex);
    }

    public void insertColumn(int columnIndex) {
        block.insertColumn(columnIndex);
    }

    public void removeColumn(int columnIndex) {
        block.removeColumn(columnIndex);
    }

    public int getColumnCount() {
        return block.getColumnCount();
    }

    public int getRowCount() {
        return block.getRowCount();
    }

    public Iterator cellIterator() {
        return block.cellIterator();
    }

    public Iterator intersect(int column, int row, int width, int height) {
        return block.intersect(column, row, width, height);
    }

    public Iterator getColumn(int columnIndex) {
        return block.getColumn(columnIndex);
    }

    public Iterator getRow(int rowIndex) {
        return block.getRow(rowIndex);
    }

    public void merge(int rowFrom, int rowTo, int colFrom, int colTo) {
        block.merge(rowFrom, rowTo, colFrom, colTo);
    }

    public void recalculateCellCase() {
        block.recalculateCellCase();
    }

    public CellCase getCellCase() {
        return block.getCellCase();
    }

    public void setCellCase(CellCase cellCase) {
        block.setCellCase(cellCase);
    }

    public void cacheCellElement(int maxCount, int activePoolCount, boolean cacheFirst) {
        block.cacheCellElement(maxCount, activePoolCount, cacheFirst);
    }

    public void releaseCellElementCache() {
        block.releaseCellElementCache();
    }

    /**
     * The block alone applies the row or column change; the headers, footers and settings held
     * here are untouched.
     */
    public Object __mod_column_row(MOD_COLUMN_ROW mod) {
        return block.__mod_column_row(mod);
    }

    public FU getRowHeight(int row) {
        return block.getRowHeight(row);
    }

    public void setRowHeight(int row, UNIT height) {
        block.setRowHeight(row, height);
    }

    public FU getColumnWidth(int column) {
        return block.getColumnWidth(column);
    }

    public void setColumnWidth(int column, UNIT width) {
        block.setColumnWidth(column, width);
    }

    /**
     * The calculation is passed through unchanged; the block decides the paper and the sizes.
     */
    public void shrinkToFitPaper(Calculator calculator) {
        block.shrinkToFitPaper(calculator);
    }

    /**
     * Everything read goes into the block; the settings, headers and footers are left as they
     * were.
     */
    public void readXML(XMLableReader reader) {
        block.readXML(reader);
    }

    public void writeXML(XMLPrintWriter writer) {
        block.writeXML(writer);
    }

    /**
     * A copy of the sheet with an empty grid (the sizes, floats and page attributes copied).
     */
    public Object cloneWithoutCellCase() throws CloneNotSupportedException {
        // super.clone copies fields shallowly, so until the lines below run the copy shares this
        // sheet's block and header and footer maps.
        AbstractECReport cloned = (AbstractECReport) super.clone();
        cloned.block = (ElementCaseBlockImplement) block.cloneWithoutCellCase();
        // Installing a new DefaultCellCase guarantees an empty grid, whatever cell case the
        // block's copy would otherwise carry.
        cloned.block.setCellCase(new DefaultCellCase());
        cloneSettings(cloned);
        return cloned;
    }

    /**
     * A deep copy: the grid and its cells too.
     */
    public Object clone() throws CloneNotSupportedException {
        AbstractECReport cloned = (AbstractECReport) super.clone();
        // The block's clone carries the cells too, so edits to the copy's grid don't reach this
        // sheet.
        cloned.block = (ElementCaseBlockImplement) block.clone();
        cloneSettings(cloned);
        return cloned;
    }

    /**
     * Both clone methods end here, so copies made either way own their maps and settings.
     */
    private void cloneSettings(AbstractECReport cloned) throws CloneNotSupportedException {
        cloned.headers = new HashMap<Integer, ReportHFProvider>(headers);
        cloned.footers = new HashMap<Integer, ReportHFProvider>(footers);
        if (reportSettings != null) {
            // When reportSettings is null, the clone keeps the null it got from the shallow copy.
            cloned.reportSettings = (ReportSettingsProvider) reportSettings.clone();
        }
    }

    /**
     * The exact class must match, so two different subclasses are never equal even with equal
     * blocks; headers, footers and book are not compared.
     */
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && block.equals(((AbstractECReport) o).block)
                && ComparatorUtils.equals(reportSettings, ((AbstractECReport) o).reportSettings);
    }

    /**
     * Depends only on the class, which stays consistent with equals because equal sheets share a
     * class, but every sheet of one class lands in the same hash bucket.
     */
    public int hashCode() {
        return getClass().hashCode();
    }
}
