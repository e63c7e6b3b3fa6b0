package com.fr.report.web.button.write;

import com.fr.form.ui.Widget;
import com.fr.stable.ColumnRow;

/**
 * A button of write mode that appends a row after its fixed cell.
 */
public class AppendRowButton extends Widget {

    private ColumnRow fixCell;

    public ColumnRow getFixCell() {
        return fixCell;
    }

    public void setFixCell(ColumnRow fixCell) {
        this.fixCell = fixCell;
    }
}
