package com.fr.report.cell;

import com.fr.form.ui.Widget;

/**
 * A cell that may hold the widget its value is entered with.
 */
public interface WidgetAttrElem {

    /**
     * The widget; null when the cell has none.
     */
    Widget getWidget();
}
