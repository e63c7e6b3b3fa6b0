package com.fr.stable.fun;

/**
 * Plug-in that filters data.
 */
public interface FilterProcessor {
}
