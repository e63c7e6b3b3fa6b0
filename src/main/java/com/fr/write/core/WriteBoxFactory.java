package com.fr.write.core;

import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.WriteCellElement;
import com.fr.report.core.cal.BoxCE;
import com.fr.report.core.cal.BoxFactory;

/**
 * Makes the boxes of a write computation: write cells.
 */
public class WriteBoxFactory extends BoxFactory {

    public BoxCE createBox(TemplateCellElement cell) throws CloneNotSupportedException {
        // Each template cell becomes a write cell, so the result sheet holds write cells.
        return new WriteCellElement(cell);
    }
}
