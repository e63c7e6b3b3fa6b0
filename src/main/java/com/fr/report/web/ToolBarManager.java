package com.fr.report.web;

import com.fr.form.ui.ToolBar;
import com.fr.form.ui.Widget;
import com.fr.report.web.button.write.Submit;

/**
 * The toolbars of the report view.
 */
public class ToolBarManager {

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
        return new ToolBarManager();
    }

    /**
     * The toolbar of the write view when neither the template nor the server defines one: the
     * submit button.
     */
    public static ToolBarManager createDefaultWriteToolBar() {
        ToolBarManager manager = new ToolBarManager();
        manager.toolBar = new ToolBar(new Widget[]{new Submit()});
        return manager;
    }
}
