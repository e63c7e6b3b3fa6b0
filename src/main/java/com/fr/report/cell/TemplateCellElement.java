package com.fr.report.cell;

import com.fr.base.present.Present;
import com.fr.form.ui.Widget;
import com.fr.report.cell.cellattr.CellInsertPolicyAttr;
import com.fr.report.cell.cellattr.highlight.HighlightGroup;

/**
 * A cell of a template: besides its value, how it expands, what a row inserted in write mode
 * gets, its widget, its present and its highlights.
 */
public interface TemplateCellElement extends CellElement, ExpandAttrElem, WidgetAttrElem {

    CellInsertPolicyAttr getCellInsertPolicyAttr();

    void setCellInsertPolicyAttr(CellInsertPolicyAttr attr);

    /**
     * Same signature as WidgetAttrElem.getWidget, so one implementation serves both interfaces.
     */
    Widget getWidget();

    void setWidget(Widget widget);

    /**
     * WriteCellElement's constructor copies this present rather than sharing it.
     */
    Present getPresent();

    void setPresent(Present present);

    HighlightGroup getHighlightGroup();

    void setHighlightGroup(HighlightGroup group);
}
