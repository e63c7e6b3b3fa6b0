/*
 * Holds one process-wide instance with four switches, one per kind of record, all starting true;
 * each field is volatile, so a switch set on one thread is seen by later reads on other threads
 * without locking.
 */
package com.fr.general;

/**
 * Which statistics records the server writes: executions in page and in write mode, exports and
 * prints; all of them unless switched off.
 */
public class LogConfig {

    /**
     * Created with the class, so getLogConfig returns this same instance every time and never
     * null.
     */
    private static final LogConfig LOG_CONFIG = new LogConfig();

    /**
     * The switches are independent: each setter changes only its own kind.
     */
    private volatile boolean recordExe4page = true;
    private volatile boolean recordExe4write = true;
    private volatile boolean recordExp = true;
    private volatile boolean recordPrt = true;

    public static LogConfig getLogConfig() {
        return LOG_CONFIG;
    }

    public boolean isRecordExe4page() {
        return recordExe4page;
    }

    public void setRecordExe4page(boolean recordExe4page) {
        this.recordExe4page = recordExe4page;
    }

    public boolean isRecordExe4write() {
        return recordExe4write;
    }

    public void setRecordExe4write(boolean recordExe4write) {
        this.recordExe4write = recordExe4write;
    }

    public boolean isRecordExp() {
        return recordExp;
    }

    public void setRecordExp(boolean recordExp) {
        this.recordExp = recordExp;
    }

    public boolean isRecordPrt() {
        return recordPrt;
    }

    public void setRecordPrt(boolean recordPrt) {
        this.recordPrt = recordPrt;
    }
}
