/*
 * Shows a cell's value as the result of a formula: the value is bound to $$$ in the calculator and
 * the formula text is evaluated there. Its dependencies are read from the formula text alone.
 */
package com.fr.base.present;

import com.fr.base.BaseScriptUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.script.Calculator;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;

import java.io.Serializable;

/**
 * Shows a cell's value as a formula computes it ($$$ is the value).
 */
public class FormulaPresent implements Present, Serializable {

    private String formulaContent;

    public FormulaPresent(String formulaContent) {
        this.formulaContent = formulaContent;
    }

    public String getFormulaContent() {
        return formulaContent;
    }

    public void setFormulaContent(String formulaContent) {
        this.formulaContent = formulaContent;
    }

    /**
     * The formula's value with $$$ standing for the value; the value itself when the formula
     * fails (logged).
     */
    public Object present(Object value, Calculator calculator) {
        // The binding is set on the calculator passed in and is never removed, so $$$ keeps this
        // value there after the call.
        calculator.set("$$$", value);
        try {
            return calculator.eval(formulaContent);
        } catch (UtilEvalError e) {
            FRLogger.getLogger().error(formulaContent + ": " + e.getMessage(), e);
            return value;
        }
    }

    public String[] dependence(CalculatorProvider calculator) {
        // Dependencies are taken from the formula text alone; the calculator is not used.
        return BaseScriptUtils.getDependenceByFormula(formulaContent);
    }

    public Object clone() throws CloneNotSupportedException {
        // A shallow copy is enough, since the only field is a String.
        return super.clone();
    }

    public boolean equals(Object o) {
        return o instanceof FormulaPresent && ComparatorUtils.equals(((FormulaPresent) o).formulaContent, formulaContent);
    }

    public int hashCode() {
        return formulaContent == null ? 0 : formulaContent.hashCode();
    }
}
