package com.fr.io.exporter;

import com.fr.web.core.ReportRepositoryDeal;

import java.io.OutputStream;

/**
 * Writes the view of a computed template as an HTML page.
 */
public abstract class HTMLExporter implements AppExporter {

    public abstract void export(OutputStream out, ReportRepositoryDeal repo) throws Exception;
}
