package com.fr.page;

/**
 * The header or footer of the pages of a sheet.
 */
public interface ReportHFProvider {
}
