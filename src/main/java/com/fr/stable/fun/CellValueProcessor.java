package com.fr.stable.fun;

/**
 * Plug-in that changes cell values.
 */
public interface CellValueProcessor {
}
