package com.fr.report.web.button.write;

import com.fr.form.ui.Button;
import com.fr.stable.ColumnRow;

/**
 * A button of write mode that deletes the row of its fixed cell.
 */
public class DeleteRowButton extends Button {

    /**
     * Null until set. The click script names no cell, so a toolbar click acts on the cell last
     * clicked.
     */
    private ColumnRow fixCell;

    /**
     * On a toolbar a click deletes the block of the cell last clicked (write.js's FR.changeRows).
     */
    public DeleteRowButton() {
        super("Delete row", "deleterow", "FR.changeRows('delete_row')");
    }

    public ColumnRow getFixCell() {
        return fixCell;
    }

    public void setFixCell(ColumnRow fixCell) {
        this.fixCell = fixCell;
    }
}
