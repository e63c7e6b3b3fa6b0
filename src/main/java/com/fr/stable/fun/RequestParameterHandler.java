package com.fr.stable.fun;

/**
 * Plug-in that handles request parameters.
 */
public interface RequestParameterHandler {
}
