package com.fr.form;

/**
 * A grid of cells placed in a form.
 */
public interface FormElementCaseProvider {
}
