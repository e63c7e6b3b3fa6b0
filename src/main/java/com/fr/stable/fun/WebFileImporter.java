package com.fr.stable.fun;

/**
 * Plug-in that imports uploaded files.
 */
public interface WebFileImporter {
}
