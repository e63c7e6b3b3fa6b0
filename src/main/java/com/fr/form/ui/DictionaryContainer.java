package com.fr.form.ui;

import com.fr.data.Dictionary;

/**
 * A control whose choices come from a dictionary.
 */
public interface DictionaryContainer {

    Dictionary getDictionary();

    void setDictionary(Dictionary dictionary);
}
