package com.fr.js;

import java.io.Serializable;

/**
 * A named script: a hyperlink of a cell.
 */
public class NameJavaScript implements Serializable {

    private final String name;
    private final JavaScript javaScript;

    public NameJavaScript(String name, JavaScript javaScript) {
        this.name = name;
        this.javaScript = javaScript;
    }

    public String getName() {
        return name;
    }

    public JavaScript getJavaScript() {
        return javaScript;
    }
}
