package com.fr.form.ui;

import com.fr.data.Dictionary;

/**
 * A drop-down tree whose nodes come from a dictionary.
 */
public class TreeEditor extends Widget {

    /**
     * The inherited clone does not copy this, so clones share one dictionary.
     */
    private Dictionary dictionary;

    public Dictionary getDictionary() {
        return dictionary;
    }

    public void setDictionary(Dictionary dictionary) {
        this.dictionary = dictionary;
    }
}
