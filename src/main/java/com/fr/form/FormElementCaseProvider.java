package com.fr.form;

/**
 * A grid of cells placed in a form, known by the name of the widget that shows it.
 */
public interface FormElementCaseProvider {

    /**
     * The name of the widget showing the grid.
     */
    String getName();
}
