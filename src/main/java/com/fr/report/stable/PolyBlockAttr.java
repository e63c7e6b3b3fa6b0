package com.fr.report.stable;

/**
 * The attributes of a block of a free-layout (poly) sheet; a cell-level block has none.
 */
public class PolyBlockAttr {
}
