package com.fr.data;

import com.fr.base.TableData;

/**
 * Where the data sets of a template are found by name: its workbook.
 */
public interface TableDataSource {

    /**
     * The data set of the name; null when there is none.
     */
    TableData getTableData(String name);
}
