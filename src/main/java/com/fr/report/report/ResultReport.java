package com.fr.report.report;

/**
 * A sheet of a computed result.
 */
public interface ResultReport extends Report {
}
