package com.fr.stable;

/**
 * Told when the environment (the folder of templates and settings) changes.
 */
public interface EnvChangedListener {

    /**
     * Called on every change of the environment; no details of it are passed.
     */
    void envChanged();
}
