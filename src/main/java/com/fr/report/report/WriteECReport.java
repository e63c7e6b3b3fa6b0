package com.fr.report.report;

import com.fr.report.cell.WriteCellElement;
import com.fr.write.DBWritable;

/**
 * A computed sheet of cells whose values are written in the browser, and whose rows are appended
 * and deleted there.
 */
public interface WriteECReport extends ResultECReport, DBWritable {

    /**
     * The write cell that takes the place; null when there is none.
     */
    WriteCellElement getWriteCellElement(int column, int row);
}
