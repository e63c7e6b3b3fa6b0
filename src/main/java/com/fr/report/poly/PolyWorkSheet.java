package com.fr.report.poly;

import com.fr.report.report.TemplateReport;

/**
 * A sheet made of report blocks placed freely. No such sheet is made in this program (a template
 * holds grids only); the type is there for the actors that would compute one.
 */
public interface PolyWorkSheet extends TemplateReport {
}
