package com.fr.performance;

import com.fr.io.exporter.AppExporter;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.core.ActiveReport;
import com.fr.report.report.ECReport;

/**
 * Estimates of the engine's use of memory.
 */
public class EnginePerformanceManager {

    private static final MemoryEstimation MEMORY_ESTIMATION = new MemoryEstimation();

    private EnginePerformanceManager() {
    }

    public static MemoryEstimation getMemoryEstimation() {
        return MEMORY_ESTIMATION;
    }

    /**
     * A rough estimate of memory: 200 bytes a cell of the grids a result holds (a sheet computed
     * page by page holds none).
     */
    public static class MemoryEstimation {

        /**
         * The memory an export of the book takes: that of the book's grids.
         */
        public long estimateMemory(AppExporter exporter, ResultWorkBook book) {
            long memory = 0;
            // A null book is estimated at 0 bytes.
            for (int i = 0; book != null && i < book.getReportCount(); i++) {
                ECReport report = book.getElementCaseReport(i);
                // Sheets computed page by page (ActiveReport) hold no grid, so they add nothing,
                // and neither do missing sheets.
                if (report != null && !(report instanceof ActiveReport)) {
                    // Widened to long first, so a big grid cannot overflow int. For example,
                    // 100000 rows × 50 columns × 200 gives 1,000,000,000 bytes.
                    memory += (long) report.getRowCount() * report.getColumnCount() * 200;
                }
            }
            return memory;
        }
    }
}
