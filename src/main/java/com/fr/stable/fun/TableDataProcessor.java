package com.fr.stable.fun;

/**
 * Plug-in that rewrites the SQL of a table data.
 */
public interface TableDataProcessor {
}
