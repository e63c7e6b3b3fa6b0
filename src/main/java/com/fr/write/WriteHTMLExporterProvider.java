package com.fr.write;

import com.fr.web.core.ReportRepositoryDeal;

import java.io.OutputStream;

/**
 * Writes the fill-in view of a computed template as an HTML page.
 */
public interface WriteHTMLExporterProvider {

    /**
     * Writes to the stream given; any failure passes up to the caller.
     */
    void export(OutputStream out, ReportRepositoryDeal repo) throws Exception;
}
