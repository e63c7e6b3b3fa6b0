package com.fr.performance.info;

/**
 * What the performance records keep of an export: its time (ms), its estimated memory (bytes)
 * and its kind.
 */
public interface IExportInfo {

    void setExportTime(long exportTime);

    void setMemory(long memory);

    /**
     * The kind appears first in the text that is logged.
     */
    void setType(String type);
}
