package com.fr.general;

import java.io.InputStream;
import java.util.Map;

/**
 * The environment: the folder that holds the templates (reportlets) and the settings (resources).
 */
public interface EnvProvider {

    /**
     * Opens the file of the given name in the given folder of the environment; null when there is
     * none.
     */
    InputStream readBean(String beanName, String folder) throws Exception;

    /**
     * A data set (a com.fr.base.TableData) computed with the parameters, its first rowCount rows
     * kept (-1: all), as a data set of its own.
     */
    Object previewTableData(Object tableData, Map parameterMap, int rowCount) throws Exception;

    /**
     * As above, keeping the rows from start up to end (-1: all) and only the columns named (or,
     * when a name is not found, at the index given beside it).
     */
    Object previewTableData(Object tableData, Map parameterMap, int start, int end, String[] columnNames,
                            int[] columnIndexes) throws Exception;
}
