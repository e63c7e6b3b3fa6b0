package com.fr.js;

import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.stable.ParameterProvider;

import java.io.Serializable;
import java.util.Arrays;

/**
 * The hyperlinks of a cell or float element.
 */
public class NameJavaScriptGroup implements Cloneable, Serializable {

    private NameJavaScript[] links;

    public NameJavaScriptGroup(NameJavaScript[] links) {
        this.links = links.clone();
    }

    public int size() {
        return links.length;
    }

    public NameJavaScript getNameHyperlink(int index) {
        return links[index];
    }

    /**
     * The parameters of the links follow the cells they refer to.
     */
    public void modFormulaString(MOD_COLUMN_ROW mod) {
        for (NameJavaScript link : links) {
            ParameterProvider[] parameters = link.getJavaScript().getParameters();
            for (int i = 0; parameters != null && i < parameters.length; i++) {
                parameters[i].setValue(mod.mod_object(parameters[i].getValue()));
            }
        }
    }

    public Object clone() throws CloneNotSupportedException {
        NameJavaScriptGroup cloned = (NameJavaScriptGroup) super.clone();
        cloned.links = links.clone();
        return cloned;
    }

    public boolean equals(Object o) {
        return o instanceof NameJavaScriptGroup && Arrays.equals(((NameJavaScriptGroup) o).links, links);
    }

    public int hashCode() {
        return Arrays.hashCode(links);
    }
}
