package com.fr.write.main;

import com.fr.main.workbook.AbstractResultWorkBook;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.report.report.WriteECReport;

import java.util.Map;

/**
 * The result of a workbook computed in write mode: its sheets are write sheets.
 */
public class WriteRWorkBook extends AbstractResultWorkBook implements WriteWorkBook {

    public WriteRWorkBook(Map parameterMap) {
        super(parameterMap);
    }

    /**
     * The sheet as a write sheet; null when it is not one.
     */
    public WriteECReport getWriteReport(int index) {
        // Checked before casting, so a sheet of another kind gives null rather than a
        // ClassCastException.
        return getReport(index) instanceof WriteECReport ? (WriteECReport) getReport(index) : null;
    }
}
