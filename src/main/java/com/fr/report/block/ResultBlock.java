package com.fr.report.block;

/**
 * A block of a computed sheet.
 */
public interface ResultBlock extends Block {
}
