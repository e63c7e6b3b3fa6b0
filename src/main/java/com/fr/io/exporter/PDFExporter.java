package com.fr.io.exporter;

/**
 * Writes a computed template as a PDF document, or its printed pages when printing.
 */
public abstract class PDFExporter implements AppExporter {

    public abstract boolean isPrint();
}
