package com.fr.form.ui;

import com.fr.stable.web.Repository;

/**
 * Names of the parts of a page the browser scripts know.
 */
public class WebContentUtils {

    private WebContentUtils() {
    }

    /**
     * The name of the report's content pane, which fires the cell events.
     */
    public static String getContentPanel(Repository repo) {
        // The same name for every page; repo is not read.
        return "contentPane";
    }
}
