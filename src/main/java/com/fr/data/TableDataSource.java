package com.fr.data;

/**
 * Where the data sets of a template are found by name: its workbook.
 */
public interface TableDataSource {
}
