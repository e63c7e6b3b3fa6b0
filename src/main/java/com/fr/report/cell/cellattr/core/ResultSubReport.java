package com.fr.report.cell.cellattr.core;

/**
 * The value of a cell that shows another template (a sub report) in its place.
 */
public class ResultSubReport {
}
