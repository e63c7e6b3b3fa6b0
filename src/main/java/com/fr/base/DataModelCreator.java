package com.fr.base;

import com.fr.data.impl.DBTableData;
import com.fr.general.data.DataModel;

/**
 * Makes the rows of a SQL data set for its query, in place of the default models: the executer of
 * a sheet that reads its rows in its own way.
 */
public interface DataModelCreator {

    /**
     * Gives the rows the data set shows for the given sql.
     */
    DataModel createDBDataModel(DBTableData tableData, String sql);
}
