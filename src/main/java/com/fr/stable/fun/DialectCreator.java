package com.fr.stable.fun;

/**
 * Plug-in that supplies SQL dialects.
 */
public interface DialectCreator {
}
