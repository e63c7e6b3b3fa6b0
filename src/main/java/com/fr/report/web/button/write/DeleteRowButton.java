package com.fr.report.web.button.write;

import com.fr.form.ui.Widget;
import com.fr.stable.ColumnRow;

/**
 * A button of write mode that deletes the row of its fixed cell.
 */
public class DeleteRowButton extends Widget {

    private ColumnRow fixCell;

    public ColumnRow getFixCell() {
        return fixCell;
    }

    public void setFixCell(ColumnRow fixCell) {
        this.fixCell = fixCell;
    }
}
