package com.fr.base;

import com.fr.general.EnvProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * The environment in a folder of this machine (a web application's WEB-INF): templates under
 * reportlets, settings under resources.
 */
public class LocalEnv implements EnvProvider {

    private final String path;

    public LocalEnv(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public InputStream readBean(String beanName, String folder) throws Exception {
        File file = new File(new File(path, folder), beanName);
        return file.isFile() ? new FileInputStream(file) : null;
    }
}
