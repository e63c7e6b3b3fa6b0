package com.fr.general;

import com.fr.data.core.db.TableProcedure;
import com.fr.file.XMLFileManager;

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
     * Writes the settings kept by the manager to its file in the resources folder.
     */
    void writeResource(XMLFileManager manager) throws Exception;

    /**
     * The folder of the environment.
     */
    String getPath();

    /**
     * True when the environment is packed into an archive rather than laid out in a folder.
     */
    boolean isPackDeploy();

    /**
     * The tables ("TABLE") of the schema (all schemas when null) of a data connection.
     */
    TableProcedure[] getTableProcedure(com.fr.data.impl.Connection database, String type, String schema) throws Exception;

    /**
     * A data set (a com.fr.base.TableData) computed with the parameters, its first rowCount rows
     * kept (-1: all), as a data set of its own.
     */
    Object previewTableData(Object tableData, Map parameterMap, int rowCount) throws Exception;

    /**
     * As above, keeping the rows from start up to end (-1: all); all the data set's columns are kept,
     * at their own indexes, for the caller to find the columns named (or at the indexes beside them).
     */
    Object previewTableData(Object tableData, Map parameterMap, int start, int end, String[] columnNames,
                            int[] columnIndexes) throws Exception;
}
