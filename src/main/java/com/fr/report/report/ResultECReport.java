package com.fr.report.report;

import com.fr.report.elementcase.ResultElementCase;

/**
 * A computed sheet that is a grid of cells.
 */
public interface ResultECReport extends ECReport, ResultReport, ResultElementCase {
}
