package com.fr.form;

import com.fr.data.TableDataSource;
import com.fr.form.ui.Widget;

/**
 * A form (a dashboard of widgets), as the report layer sees it: its widgets, its grids of cells,
 * and the data sets they are computed over.
 */
public interface FormProvider extends TableDataSource {

    /**
     * Looks up a widget of the form by its name, the name its grids are known by too.
     */
    Widget getWidgetByName(String name);

    /**
     * The grids of cells placed in the form.
     */
    FormElementCaseProvider[] getElementCases();
}
