package com.fr.report.cell.cellattr.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A text made of runs in styles of their own (RichChar); as a value it shows its text.
 */
public class RichText implements Serializable {

    private final List<RichChar> contents = new ArrayList<RichChar>();

    public RichText() {
    }

    public RichText(RichChar richChar) {
        addContent(richChar);
    }

    /**
     * Runs are kept in the order added, which is the order toString joins them in.
     */
    public void addContent(RichChar richChar) {
        contents.add(richChar);
    }

    /**
     * The text of all the runs.
     */
    public String toString() {
        // With no runs this gives an empty string.
        StringBuilder sb = new StringBuilder();
        for (RichChar c : contents) {
            sb.append(c.getText());
        }
        return sb.toString();
    }
}
