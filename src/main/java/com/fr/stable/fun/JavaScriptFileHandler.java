package com.fr.stable.fun;

/**
 * Plug-in that adds script files to the pages of the report view.
 */
public interface JavaScriptFileHandler {

    /**
     * The class-path paths of the script files.
     */
    String[] pathsForFiles();
}
