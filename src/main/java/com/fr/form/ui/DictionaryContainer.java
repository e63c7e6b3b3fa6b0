package com.fr.form.ui;

import com.fr.data.Dictionary;

import java.util.Map;

/**
 * A control whose choices come from a dictionary.
 */
public interface DictionaryContainer {

    /**
     * This may be null, as in ComboBox until a dictionary is set.
     */
    Dictionary getDictionary();

    void setDictionary(Dictionary dictionary);

    /**
     * The cells the dictionary's formulas refer to, by the names written in them, with the names
     * of the cells they stand for in a computed sheet ("C3" to "C4").
     */
    Map getDependenceMap();
}
