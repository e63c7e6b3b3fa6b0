package com.fr.data.impl;

/**
 * The charset names that a data connection converts texts between; none by default.
 */
public abstract class AbstractDatabaseConnection implements Connection {

    /**
     * Both are null by default, which means no conversion.
     */
    private String originalCharsetName;
    private String newCharsetName;

    public String getOriginalCharsetName() {
        return originalCharsetName;
    }

    public void setOriginalCharsetName(String originalCharsetName) {
        this.originalCharsetName = originalCharsetName;
    }

    public String getNewCharsetName() {
        return newCharsetName;
    }

    public void setNewCharsetName(String newCharsetName) {
        this.newCharsetName = newCharsetName;
    }
}
