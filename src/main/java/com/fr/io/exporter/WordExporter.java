package com.fr.io.exporter;

/**
 * Writes a computed template as a Word document.
 */
public abstract class WordExporter implements AppExporter {
}
