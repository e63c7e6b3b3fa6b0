package com.fr.report.report;

/**
 * A computed sheet that is a grid of cells.
 */
public interface ResultECReport extends ECReport, ResultReport {
}
