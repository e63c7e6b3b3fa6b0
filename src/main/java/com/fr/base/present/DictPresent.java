/*
 * Turns a cell's value into what a dictionary maps it to, and stores the dictionary in XML as a
 * Dictionary child element. present and dependence fall back to the plain value and an empty array
 * when no dictionary is set. clone gives the copy a dictionary of its own.
 */
package com.fr.base.present;

import com.fr.data.Dictionary;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.script.Calculator;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * Shows a cell's value as a dictionary's view of it. In XML a Dictionary element naming the
 * dictionary's class, its own XML inside.
 */
public class DictPresent implements Present, XMLable, Serializable {

    private Dictionary dictionary;

    public DictPresent() {
    }

    public DictPresent(Dictionary dictionary) {
        this.dictionary = dictionary;
    }

    public Dictionary getDictionary() {
        return dictionary;
    }

    /**
     * The dictionary's view of the value; the value itself when it has none.
     */
    public Object present(Object value, Calculator calculator) {
        Object view = dictionary == null ? null : dictionary.get(value, calculator);
        // A missing dictionary and a value the dictionary maps to null both show the value
        // unchanged.
        return view == null ? value : view;
    }

    public String[] dependence(CalculatorProvider calculator) {
        // With no dictionary there is nothing to depend on, so this returns an empty array rather
        // than null.
        return dictionary == null ? new String[0] : dictionary.dependence(calculator);
    }

    public void readXML(XMLableReader reader) {
        // readXML is called for each node read. Only a child element named Dictionary is taken,
        // and any other tag leaves the dictionary as it was.
        if (reader.isChildNode() && "Dictionary".equals(reader.getTagName())) {
            dictionary = (Dictionary) GeneralXMLTools.readXMLable(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        GeneralXMLTools.writeXMLable(writer, "Dictionary", dictionary);
    }

    public Object clone() throws CloneNotSupportedException {
        DictPresent cloned = (DictPresent) super.clone();
        if (dictionary != null) {
            // The dictionary is cloned too, so changes to the copy's dictionary leave this one
            // alone.
            cloned.dictionary = (Dictionary) dictionary.clone();
        }
        return cloned;
    }

    public boolean equals(Object o) {
        return o instanceof DictPresent && ComparatorUtils.equals(((DictPresent) o).dictionary, dictionary);
    }

    public int hashCode() {
        return dictionary == null ? 0 : dictionary.hashCode();
    }
}
