/*
 * Pairs a name with a JavaScript link. Both are fixed when the object is made, and either may be
 * null, since the constructor does not check them.
 */
package com.fr.js;

import com.fr.general.ComparatorUtils;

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

    public boolean equals(Object o) {
        return o instanceof NameJavaScript && ComparatorUtils.equals(((NameJavaScript) o).name, name)
                && ComparatorUtils.equals(((NameJavaScript) o).javaScript, javaScript);
    }

    /**
     * Only the name is hashed, which stays consistent with equals because two equal links share a
     * name; a null name hashes to 0.
     */
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }
}
