package com.fr.report.web.button.write;

import com.fr.form.ui.Widget;

/**
 * The button of write mode that submits the values written.
 */
public class Submit extends Widget {
}
