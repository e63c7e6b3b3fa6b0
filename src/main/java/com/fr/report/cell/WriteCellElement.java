package com.fr.report.cell;

import com.fr.base.present.Present;
import com.fr.form.ui.Widget;
import com.fr.report.cell.cellattr.CellInsertPolicyAttr;
import com.fr.report.core.cal.BoxCE;
import com.fr.stable.Constants;

/**
 * A cell of a write result: a box that keeps the widget the value is entered with, the insert
 * policy that values a row appended after it, its present with the value it shows, and its
 * original value (Constants.INIT_NULL until a value is put over the computed one).
 */
public class WriteCellElement extends BoxCE implements DynamicAttrElem, PresentValueElem, WidgetAttrElem {

    private Widget widget;
    private CellInsertPolicyAttr cellInsertPolicyAttr;
    private Present present;
    private Object presentValue;
    /**
     * INIT_NULL rather than null, so "never overwritten" can be told apart from an original value
     * that was itself null.
     */
    private Object oriValue = Constants.INIT_NULL;

    public WriteCellElement() {
    }

    /**
     * A box in the place of the template cell, with its insert policy and a copy of its present.
     */
    public WriteCellElement(TemplateCellElement cell) throws CloneNotSupportedException {
        // The box takes its place from the template cell first, then the write-only parts are
        // added.
        super(cell);
        // The insert policy object is the template's own, not a copy.
        cellInsertPolicyAttr = cell.getCellInsertPolicyAttr();
        // The present is copied so that a change on the result cell does not reach the template.
        present = (Present) cloneObject(cell.getPresent());
    }

    public Widget getWidget() {
        return widget;
    }

    public void setWidget(Widget widget) {
        this.widget = widget;
    }

    /**
     * How a row appended after the cell is valued; null when the cell has no policy.
     */
    public CellInsertPolicyAttr getCellInsertPolicyAttr() {
        return cellInsertPolicyAttr;
    }

    public Present getPresent() {
        return present;
    }

    public void setPresent(Present present) {
        this.present = present;
    }

    public Object getPresentValue() {
        return presentValue;
    }

    public void setPresentValue(Object presentValue) {
        this.presentValue = presentValue;
    }

    /**
     * The present's value when the cell has one, else its own.
     */
    public Object getShowValue() {
        // A null present value falls back to the computed value, so a present value cannot show
        // null over a non-null value.
        return presentValue == null ? getValue() : presentValue;
    }

    public Object getOriValue() {
        return oriValue;
    }

    public void setOriValue(Object oriValue) {
        this.oriValue = oriValue;
    }

    /**
     * A copy with copies of the widget and the present.
     */
    public Object clone() throws CloneNotSupportedException {
        // Copies of the widget and present keep a cloned cell's entry widget and present apart
        // from the source cell's.
        WriteCellElement cloned = (WriteCellElement) super.clone();
        cloned.widget = (Widget) cloneObject(widget);
        cloned.present = (Present) cloneObject(present);
        return cloned;
    }
}
