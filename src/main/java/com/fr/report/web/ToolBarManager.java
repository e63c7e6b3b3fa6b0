package com.fr.report.web;

/**
 * The toolbars of the report view.
 */
public class ToolBarManager {

    /**
     * The toolbar a view has when neither the template nor the server defines one.
     */
    public static ToolBarManager createDefaultToolBar() {
        return new ToolBarManager();
    }
}
