package com.fr.report.report;

/**
 * A computed grid sheet shown page by page.
 */
public interface PageECReport extends ResultECReport {
}
