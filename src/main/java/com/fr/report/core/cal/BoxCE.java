package com.fr.report.core.cal;

import com.fr.js.NameJavaScriptGroup;
import com.fr.report.cell.DefaultPageCellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;

/**
 * A box: a cell of a computed sheet made from a template cell, which keeps how that cell expands
 * and the BE it comes from.
 */
public class BoxCE extends DefaultPageCellElement {

    private CellExpandAttr cellExpandAttr;
    private BE beFrom;

    /**
     * An empty box, with no expand attribute and no BE.
     */
    public BoxCE() {
    }

    /**
     * A box in the place of the template cell, with a copy of its value and its attributes.
     */
    public BoxCE(TemplateCellElement cell) throws CloneNotSupportedException {
        // The value and the hyperlinks go through cloneObject; the style, GUI and page attributes
        // are passed as the cell holds them.
        super(cell.getColumn(), cell.getRow(), cell.getColumnSpan(), cell.getRowSpan(), cloneObject(cell.getValue()));
        setStyle(cell.getStyle());
        setCellGUIAttr(cell.getCellGUIAttr());
        setCellPageAttr(cell.getCellPageAttr());
        setNameHyperlinkGroup((NameJavaScriptGroup) cloneObject(cell.getNameHyperlinkGroup()));
        // The same expand attribute object as the template cell's, so a change made through a box
        // reaches the template.
        cellExpandAttr = cell.getCellExpandAttr();
    }

    public CellExpandAttr getCellExpandAttr() {
        return cellExpandAttr;
    }

    /**
     * The expanded template cell the box comes from; null for a box made otherwise.
     */
    public BE getBeFrom() {
        return beFrom;
    }

    public void setBeFrom(BE beFrom) {
        this.beFrom = beFrom;
    }
}
