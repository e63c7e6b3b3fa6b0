package com.fr.general;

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
}
