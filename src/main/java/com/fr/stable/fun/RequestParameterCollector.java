package com.fr.stable.fun;

/**
 * Plug-in that collects request parameters.
 */
public interface RequestParameterCollector {
}
