package com.fr.report.cell;

import com.fr.base.Style;
import com.fr.js.NameJavaScriptGroup;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cell.cellattr.CellPageAttr;
import com.fr.report.report.ResultECReport;
import com.fr.stable.xml.XMLable;

/**
 * A cell of a grid: where it is (its top left corner, 0-based) and how many columns and rows it
 * spans, its value and how it is shown.
 */
public interface CellElement extends XMLable {

    int getColumn();

    void setColumn(int column);

    int getRow();

    void setRow(int row);

    /**
     * 1 for a single column. The cell covers its column up to column + span - 1.
     */
    int getColumnSpan();

    void setColumnSpan(int columnSpan);

    int getRowSpan();

    void setRowSpan(int rowSpan);

    Object getValue();

    void setValue(Object value);

    /**
     * The value as it is shown.
     */
    Object getShowValue();

    Style getStyle();

    void setStyle(Style style);

    CellGUIAttr getCellGUIAttr();

    void setCellGUIAttr(CellGUIAttr cellGUIAttr);

    CellPageAttr getCellPageAttr();

    void setCellPageAttr(CellPageAttr cellPageAttr);

    NameJavaScriptGroup getNameHyperlinkGroup();

    void setNameHyperlinkGroup(NameJavaScriptGroup group);

    /**
     * How the cell expands; null when it does not.
     */
    CellExpandAttr getCellExpandAttr();

    /**
     * Whether the cell is a real one of its grid.
     */
    boolean isExist();

    /**
     * An Excel import made the cell ce of the report the top of a merged area that spans rows
     * (its place and row span already set, at curCol and curRow; prnWidIndex rows): the report
     * takes it there.
     */
    void doExcelImportWithLeftSon(ResultECReport curReport, CellElement ce, int curCol, int curRow, int prnWidIndex);

    /**
     * As doExcelImportWithLeftSon, for an area that spans columns.
     */
    void doExcelImportWithUpSon(ResultECReport curReport, CellElement cell, int curCol, int topRow, int prnWidIndex);

    /**
     * Public here, so any cell can be copied through the interface, as CellHelper.derive does.
     */
    Object clone() throws CloneNotSupportedException;
}
