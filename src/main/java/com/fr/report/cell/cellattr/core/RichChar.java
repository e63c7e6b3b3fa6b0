package com.fr.report.cell.cellattr.core;

import com.fr.base.Style;

import java.io.Serializable;

/**
 * A run of the text of a rich text with the style it is shown in.
 */
public class RichChar implements Serializable {

    /**
     * Both fields are final, so a run never changes once made.
     */
    private final String text;
    private final Style style;

    public RichChar(String text, Style style) {
        this.text = text;
        this.style = style;
    }

    public String getText() {
        return text;
    }
}
