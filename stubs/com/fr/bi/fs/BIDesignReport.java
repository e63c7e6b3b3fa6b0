/*
 * Stand-in for the outside BI designer: a report made there, as the server saves it. Only the
 * members that the server calls.
 */
package com.fr.bi.fs;

import java.io.File;

public interface BIDesignReport {

    /**
     * The ending of the report's file names, dot included.
     */
    String getSuffix();

    /**
     * Writes the report into the file.
     */
    void writeFile(File file) throws Exception;
}
