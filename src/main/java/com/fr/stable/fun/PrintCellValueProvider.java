package com.fr.stable.fun;

/**
 * Plug-in that gives cell values for printing.
 */
public interface PrintCellValueProvider {
}
