package com.fr.form;

import com.fr.form.ui.Widget;

/**
 * A form (a dashboard of widgets), as the report layer sees it.
 */
public interface FormProvider {

    Widget getWidgetByName(String name);
}
