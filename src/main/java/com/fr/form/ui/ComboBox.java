/*
 * Holds a dictionary and a dependence map. Cloning gives the copy its own map and, when a
 * dictionary is set, its own dictionary, so changes to one copy leave the other unchanged.
 */
package com.fr.form.ui;

import com.fr.data.Dictionary;

import java.util.HashMap;
import java.util.Map;

/**
 * A drop-down list of the choices of a dictionary.
 */
public class ComboBox extends Widget implements DictionaryContainer {

    private Dictionary dictionary;
    private HashMap dependenceMap = new HashMap();

    public Dictionary getDictionary() {
        return dictionary;
    }

    public void setDictionary(Dictionary dictionary) {
        this.dictionary = dictionary;
    }

    public Map getDependenceMap() {
        return dependenceMap;
    }

    public Object clone() throws CloneNotSupportedException {
        ComboBox cloned = (ComboBox) super.clone();
        // HashMap.clone is shallow: entries can be added or removed independently, but keys and
        // values are shared.
        cloned.dependenceMap = (HashMap) dependenceMap.clone();
        if (dictionary != null) {
            cloned.dictionary = (Dictionary) dictionary.clone();
        }
        return cloned;
    }
}
