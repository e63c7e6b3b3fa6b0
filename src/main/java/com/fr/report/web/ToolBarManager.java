package com.fr.report.web;

import com.fr.form.ui.ToolBar;
import com.fr.form.ui.Widget;
import com.fr.report.web.button.write.AppendRowButton;
import com.fr.report.web.button.write.DeleteRowButton;

import java.util.ArrayList;
import java.util.List;

/**
 * The toolbars of the report view.
 */
public class ToolBarManager {

    /**
     * null for a manager from createDefaultToolBar; getWidgets skips it.
     */
    private ToolBar toolBar;

    /**
     * The bar of buttons; null when there is none.
     */
    public ToolBar getToolBar() {
        return toolBar;
    }

    /**
     * The toolbar a view has when neither the template nor the server defines one.
     */
    public static ToolBarManager createDefaultToolBar() {
        // The default page view has no bar, so getToolBar answers null.
        return new ToolBarManager();
    }

    /**
     * The toolbar of the write view when neither the template nor the server defines one: the
     * buttons that append and delete rows (there is no submit to show).
     */
    public static ToolBarManager createDefaultWriteToolBar() {
        return createToolBarManager(new Widget[]{new AppendRowButton(), new DeleteRowButton()});
    }

    /**
     * A toolbar of the widgets.
     */
    public static ToolBarManager createToolBarManager(Widget[] widgets) {
        ToolBarManager manager = new ToolBarManager();
        manager.toolBar = new ToolBar(widgets);
        return manager;
    }

    /**
     * The widgets of the toolbars (none when null), in order.
     */
    public static List<Widget> getWidgets(ToolBarManager[] managers) {
        List<Widget> widgets = new ArrayList<Widget>();
        // A null array gives an empty list, and a manager without a bar adds nothing.
        for (int i = 0; managers != null && i < managers.length; i++) {
            ToolBar bar = managers[i].getToolBar();
            for (int j = 0; bar != null && j < bar.getWidgetSize(); j++) {
                widgets.add(bar.getWidget(j));
            }
        }
        return widgets;
    }
}
