package com.fr.stable;

import com.fr.stable.xml.XMLable;

import java.io.Serializable;

/**
 * A formula as the lower layers see it.
 */
public interface FormulaProvider extends XMLable, Serializable, DependenceProvider {

    String getContent();

    void setContent(String content);

    /**
     * The computed value, kept apart from the content text.
     */
    Object getResult();

    /**
     * Moves the cell references of the formula as the grid moves.
     */
    void modColumnRow(ModColumnRowProvider mod);
}
