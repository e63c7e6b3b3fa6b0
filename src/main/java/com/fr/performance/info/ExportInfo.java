/*
 * Holds the time, estimated memory and kind of one export, each set separately, and gives them
 * back as one line of text for the performance log.
 */
package com.fr.performance.info;

/**
 * An export as the performance records keep it.
 */
public class ExportInfo implements IExportInfo {

    private long exportTime;
    private long memory;
    private String type;

    public void setExportTime(long exportTime) {
        this.exportTime = exportTime;
    }

    public void setMemory(long memory) {
        this.memory = memory;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * A kind never set prints as null, and an unset time or memory as 0.
     */
    public String toString() {
        return type + " export: " + exportTime + " ms, about " + memory + " bytes";
    }
}
