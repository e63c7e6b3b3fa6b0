package com.fr.report.cell.cellattr.core.group;

/**
 * How the rows of a data column are put into groups.
 */
public interface RecordGrouper {
}
