/*
 * Copies the given array into its own growable list, so later addWidget calls never touch the
 * caller's array. Widgets are read back by zero-based index in insertion order.
 */
package com.fr.form.ui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A bar of widgets (buttons) in a row.
 */
public class ToolBar extends Widget {

    private final List<Widget> widgets;

    public ToolBar(Widget[] widgets) {
        this.widgets = new ArrayList<Widget>(Arrays.asList(widgets));
    }

    public int getWidgetSize() {
        return widgets.size();
    }

    public Widget getWidget(int index) {
        return widgets.get(index);
    }

    public void addWidget(Widget widget) {
        widgets.add(widget);
    }
}
