package com.fr.general;

import com.fr.data.core.db.TableProcedure;

import java.io.InputStream;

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
}
