package com.fr.report.core;

import com.fr.page.ReportHFProvider;

/**
 * The header or footer of the pages of a sheet.
 */
public class ReportHF implements ReportHFProvider {
}
