package com.fr.privilege.finegrain;

/**
 * The roles a whole sheet is hidden from; a ColumnRowPrivilegeControl of no index.
 */
public class WorkSheetPrivilegeControl extends ColumnRowPrivilegeControl {
}
