package com.fr.report.elementcase;

/**
 * The grid of a computed sheet.
 */
public interface ResultElementCase extends ElementCase {
}
