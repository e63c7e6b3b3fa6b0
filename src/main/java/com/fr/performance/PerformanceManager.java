package com.fr.performance;

import com.fr.general.FRLogger;
import com.fr.performance.info.ExportInfo;
import com.fr.performance.info.IExportInfo;

import java.util.logging.Level;

/**
 * The performance records of the engine: the time computations take, the memory of their results
 * and the exports, written to the server's log at the FINE level.
 */
public class PerformanceManager {

    /**
     * One shared recorder and one shared factory. Neither holds any state.
     */
    private static final Recorder RECORDER = new Recorder();
    private static final InfoFactory INFO_FACTORY = new InfoFactory();

    private PerformanceManager() {
    }

    public static Recorder getRecorder() {
        return RECORDER;
    }

    public static InfoFactory getInfoFactory() {
        return INFO_FACTORY;
    }

    /**
     * Writes the performance records.
     */
    public static class Recorder {

        public void recordCalculateTime(long time) {
            // Written only when the log's level lets FINE through.
            FRLogger.getLogger().log(Level.FINE, "Template computed in " + time + " ms");
        }

        public void recordReportMemory(String reportName, long memory) {
            FRLogger.getLogger().log(Level.FINE, "Sheet " + reportName + " takes about " + memory + " bytes");
        }

        public void recordExportInfo(IExportInfo info) {
            // String.valueOf writes a null record as the text null instead of throwing.
            FRLogger.getLogger().log(Level.FINE, String.valueOf(info));
        }
    }

    /**
     * Makes the records of the performance.
     */
    public static class InfoFactory {

        public IExportInfo createExportInfo() {
            // A new record on every call, so exports never share one.
            return new ExportInfo();
        }
    }
}
