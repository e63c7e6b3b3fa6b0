package com.fr.stable;

/**
 * Rewrites the cell references of formula text when rows or columns are inserted or removed.
 */
public interface ModColumnRowProvider {

    /**
     * Takes formula text and gives it back with its cell references moved.
     */
    String mod_fm_statement(String statement);
}
