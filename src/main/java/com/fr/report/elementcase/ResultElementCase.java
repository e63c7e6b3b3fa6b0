package com.fr.report.elementcase;

/**
 * A computed grid of cells.
 */
public interface ResultElementCase extends ElementCase {
}
