package com.fr.main.workbook;

import com.fr.report.report.WriteECReport;

/**
 * A computed workbook in write mode.
 */
public interface WriteWorkBook extends ResultWorkBook {

    /**
     * The sheet at the index in its write-mode form.
     */
    WriteECReport getWriteReport(int index);
}
