/*
 * Turns two formula strings into dictionary entries. entrys evaluates the produce formula once
 * with the given calculator, flattens an FArray or Object[] result into keys (any other result is
 * one key), and pairs each key with the view that get gives for it. get puts the key under $$$ in
 * the same calculator before evaluating the execute formula, so each call changes the calculator's
 * $$$. Evaluation errors are logged: get then gives null, and a failing produce formula gives no
 * entries. dependence and the XML form carry both formulas.
 */
package com.fr.data.impl;

import com.fr.data.Dictionary;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.FRLogger;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A dictionary of formulas: the produce formula gives the model values (an array), the execute
 * formula the view of each, with $$$ standing for the model value (no execute formula: the view
 * is the model value). In XML: a FormulaDict element with produce and execute attributes.
 */
public class FormulaDictionary implements Dictionary {

    private String produceFormula;
    private String excuteFormula;

    public String getProduceFormula() {
        return produceFormula;
    }

    public void setProduceFormula(String produceFormula) {
        this.produceFormula = produceFormula;
    }

    public String getExcuteFormula() {
        return excuteFormula;
    }

    public void setExcuteFormula(String excuteFormula) {
        this.excuteFormula = excuteFormula;
    }

    public Object get(Object key, Calculator c) {
        // A null or empty execute formula makes the view the key itself; $$$ is then left
        // untouched.
        if (StringUtils.isEmpty(excuteFormula)) {
            return key;
        }
        // $$$ stays set on the caller's calculator after the call, holding the last key evaluated.
        c.set("$$$", key);
        try {
            return c.eval(excuteFormula);
        } catch (UtilEvalError e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    public Iterator entrys(Calculator c) {
        List<MV> entries = new ArrayList<MV>();
        if (StringUtils.isNotEmpty(produceFormula)) {
            try {
                Object keys = c.eval(produceFormula);
                List<Object> list = new ArrayList<Object>();
                // An FArray of 1 and 2 gives the keys 1 and 2 in that order; a plain result such
                // as 3 gives the single key 3.
                if (keys instanceof FArray) {
                    for (Object key : (FArray<?>) keys) {
                        list.add(key);
                    }
                } else if (keys instanceof Object[]) {
                    list.addAll(Arrays.asList((Object[]) keys));
                } else {
                    list.add(keys);
                }
                for (Object key : list) {
                    entries.add(new MV(key, get(key, c)));
                }
            } catch (UtilEvalError e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
        return entries.iterator();
    }

    public void reset() {
    }

    public String[] dependence(CalculatorProvider calculator) {
        // A LinkedHashSet keeps the names in the order first met and lists a name used by both
        // formulas once.
        Set<String> names = new LinkedHashSet<String>();
        for (String f : new String[]{produceFormula, excuteFormula}) {
            if (StringUtils.isNotEmpty(f)) {
                names.addAll(Arrays.asList(com.fr.base.BaseScriptUtils.getDependenceByFormula(f)));
            }
        }
        return names.toArray(new String[names.size()]);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "FormulaDict".equals(reader.getTagName())) {
            // A missing attribute reads as null, replacing any formula held before.
            produceFormula = reader.getAttrAsString("produce", null);
            excuteFormula = reader.getAttrAsString("execute", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("FormulaDict").attr("produce", produceFormula).attr("execute", excuteFormula).end();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object o) {
        return o instanceof FormulaDictionary && ComparatorUtils.equals(((FormulaDictionary) o).produceFormula, produceFormula)
                && ComparatorUtils.equals(((FormulaDictionary) o).excuteFormula, excuteFormula);
    }

    public int hashCode() {
        // Hashing only the produce formula agrees with equals, since equal dictionaries have equal
        // produce formulas.
        return produceFormula == null ? 0 : produceFormula.hashCode();
    }
}
