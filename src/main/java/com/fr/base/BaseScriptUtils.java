package com.fr.base;

import com.fr.general.FRLogger;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.CalculatorUtils;
import com.fr.stable.script.CalculatorUtils.Token;

import antlr.ANTLRException;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * What formulas depend on.
 */
public class BaseScriptUtils {

    private BaseScriptUtils() {
    }

    /**
     * The names a formula depends on, each once: its cells ("A1"; every cell of a range) and its
     * parameters ("$p" or a plain name, without the "$"). Function names and $$ variables are
     * not dependences. A formula that can't be read depends on nothing.
     */
    public static String[] getDependenceByFormula(String formula) {
        // A linked set drops repeated names and keeps first-seen order, so cells come before
        // parameters.
        Set<String> names = new LinkedHashSet<String>();
        try {
            for (ColumnRow cr : CalculatorUtils.relatedColumnRowArray(formula)) {
                names.add(cr.toString());
            }
            List<Token> tokens = CalculatorUtils.tokenize(formula);
            for (int i = 0; i < tokens.size(); i++) {
                Token t = tokens.get(i);
                // A name followed by "(" is a function call; TRUE and FALSE in any case are
                // boolean literals.
                if (t.type == Token.NAME && !t.text.startsWith("$$") && !tokens.get(i + 1).is("(")
                        && !t.text.equalsIgnoreCase("TRUE") && !t.text.equalsIgnoreCase("FALSE")) {
                    // "$p" and "p" give the same dependence "p".
                    names.add(t.text.startsWith("$") ? t.text.substring(1) : t.text);
                }
            }
        } catch (ANTLRException e) {
            // If tokenizing fails, the cells found before the error are still returned.
            FRLogger.getLogger().error(e.getMessage(), e);
        }
        return new ArrayList<String>(names).toArray(new String[names.size()]);
    }
}
