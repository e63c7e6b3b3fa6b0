package com.fr.main.workbook;

/**
 * A computed workbook to be shown page by page.
 */
public interface PageWorkBook extends ResultWorkBook {
}
