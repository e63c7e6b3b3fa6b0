package com.fr.form.ui;

import com.fr.data.Dictionary;

/**
 * A drop-down list of the choices of a dictionary.
 */
public class ComboBox extends Widget implements DictionaryContainer {

    private Dictionary dictionary;

    public Dictionary getDictionary() {
        return dictionary;
    }

    public void setDictionary(Dictionary dictionary) {
        this.dictionary = dictionary;
    }

    public Object clone() throws CloneNotSupportedException {
        ComboBox cloned = (ComboBox) super.clone();
        if (dictionary != null) {
            cloned.dictionary = (Dictionary) dictionary.clone();
        }
        return cloned;
    }
}
