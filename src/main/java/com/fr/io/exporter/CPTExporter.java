package com.fr.io.exporter;

/**
 * Writes a computed template as a template (.cpt) of its values.
 */
public abstract class CPTExporter implements AppExporter {
}
