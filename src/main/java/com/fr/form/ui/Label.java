package com.fr.form.ui;

/**
 * A control that shows a text; autoLine wraps it.
 */
public class Label extends Widget {

    private boolean autoLine = true;

    public boolean isAutoLine() {
        return autoLine;
    }

    public void setAutoLine(boolean autoLine) {
        this.autoLine = autoLine;
    }
}
