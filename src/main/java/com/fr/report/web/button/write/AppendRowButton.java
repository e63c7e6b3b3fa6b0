package com.fr.report.web.button.write;

import com.fr.form.ui.Button;
import com.fr.stable.ColumnRow;

/**
 * A button of write mode that appends a row after its fixed cell.
 */
public class AppendRowButton extends Button {

    /**
     * Null until set. The click script names no cell, so a toolbar click acts on the cell last
     * clicked, not on this one.
     */
    private ColumnRow fixCell;

    /**
     * On a toolbar a click appends a row after the block of the cell last clicked (write.js's
     * FR.changeRows).
     */
    public AppendRowButton() {
        super("Append row", "appendrow", "FR.changeRows('append_row')");
    }

    public ColumnRow getFixCell() {
        return fixCell;
    }

    public void setFixCell(ColumnRow fixCell) {
        this.fixCell = fixCell;
    }
}
