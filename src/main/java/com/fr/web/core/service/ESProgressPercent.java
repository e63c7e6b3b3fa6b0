package com.fr.web.core.service;

/**
 * How far a long import has come, put under ES_PROCESS_TAG in the parameters of the work: its
 * stage, and the sheets, parts (sheets of a file, "submitters") and rows done out of their totals.
 */
public class ESProgressPercent {

    public static final String ES_PROCESS_TAG = "__es_process_percent__";

    /**
     * Each write is seen by other threads at once. The fields are set one by one, though, so a
     * current count and its total read together may come from different steps.
     */
    private volatile int currentStage;
    private volatile int totalSheet;
    private volatile int currentSheet;
    private volatile int totalSubmitter;
    private volatile int currentSubmitter;
    private volatile int totalRow;
    private volatile int currentRow;

    public void setCurrentStage(int currentStage) {
        this.currentStage = currentStage;
    }

    public void setTotalSheet(int totalSheet) {
        this.totalSheet = totalSheet;
    }

    public void setCurrentSheet(int currentSheet) {
        this.currentSheet = currentSheet;
    }

    public void setTotalSubmitter(int totalSubmitter) {
        this.totalSubmitter = totalSubmitter;
    }

    public void setCurrentSubmitter(int currentSubmitter) {
        this.currentSubmitter = currentSubmitter;
    }

    public void setTotalRow(int totalRow) {
        this.totalRow = totalRow;
    }

    public void setCurrentRow(int currentRow) {
        this.currentRow = currentRow;
    }
}
