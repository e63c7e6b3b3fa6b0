package com.fr.stable.fun;

/**
 * Plug-in that authenticates HTTP requests.
 */
public interface HttpAuthProcessor {
}
