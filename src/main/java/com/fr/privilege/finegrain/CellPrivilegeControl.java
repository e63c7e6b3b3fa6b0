package com.fr.privilege.finegrain;

/**
 * The roles a cell is hidden from or shows another value to. Cells of results keep none, so
 * nothing but the type is used yet.
 */
public class CellPrivilegeControl {
}
