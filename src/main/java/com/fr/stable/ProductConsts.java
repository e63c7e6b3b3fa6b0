package com.fr.stable;

import com.fr.general.EnvProvider;
import com.fr.general.GeneralContext;

/**
 * Where the product keeps its files.
 */
public class ProductConsts {

    private ProductConsts() {
    }

    /**
     * The folder of the environment; the working folder when no environment is set.
     */
    public static String getEnvHome() {
        EnvProvider env = GeneralContext.getEnvProvider();
        // Read on each call, so a newly set environment takes over at once.
        return env == null ? System.getProperty("user.dir") : env.getPath();
    }
}
