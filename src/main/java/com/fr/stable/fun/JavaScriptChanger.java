package com.fr.stable.fun;

/**
 * Plug-in that changes one of the server's script files.
 */
public interface JavaScriptChanger {

    /**
     * The script file this changer is for.
     */
    String getFileName();
}
