/*
 * Stores the environment in a volatile static field and, on each set, calls every registered
 * listener in the order added, after the new value is visible through getEnvProvider.
 */
package com.fr.general;

import com.fr.stable.EnvChangedListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the current environment and tells the listeners when it changes.
 */
public class GeneralContext {

    private static final List<EnvChangedListener> LISTENERS = new CopyOnWriteArrayList<EnvChangedListener>();
    private static volatile EnvProvider envProvider;

    private GeneralContext() {
    }

    public static EnvProvider getEnvProvider() {
        return envProvider;
    }

    public static void setEnvProvider(EnvProvider provider) {
        envProvider = provider;
        // Iterates a snapshot, so a listener added meanwhile is not called this time.
        for (EnvChangedListener listener : LISTENERS) {
            listener.envChanged();
        }
    }

    public static void addEnvChangedListener(EnvChangedListener listener) {
        LISTENERS.add(listener);
    }
}
