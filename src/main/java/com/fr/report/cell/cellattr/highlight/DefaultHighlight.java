/*
 * Pairs one condition with an ordered list of actions. execute puts the cell's value into the
 * calculator as $$$, tests the condition against that value, and runs every action in list order
 * on the same cell and calculator only when the condition holds or is null. clone gives a deep
 * copy of the condition and of each action. equals compares the condition and the action list in
 * order.
 */
package com.fr.report.cell.cellattr.highlight;

import com.fr.general.ComparatorUtils;
import com.fr.general.data.Condition;
import com.fr.report.cell.CellElement;
import com.fr.script.Calculator;
import com.fr.stable.script.CalculatorProvider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A highlight of a condition and the actions done when it holds.
 */
public class DefaultHighlight implements Highlight, Serializable {

    private Condition condition;
    /**
     * The constructor copies the array's elements into this list, so later changes to the array
     * don't reach the highlight; a null array throws NullPointerException from Arrays.asList.
     */
    private List<HighlightAction> actions = new ArrayList<HighlightAction>();

    public DefaultHighlight(Condition condition, HighlightAction[] actions) {
        this.condition = condition;
        this.actions.addAll(Arrays.asList(actions));
    }

    public Condition getCondition() {
        return condition;
    }

    public int actionCount() {
        return actions.size();
    }

    public HighlightAction getHighlightAction(int index) {
        return actions.get(index);
    }

    /**
     * The condition is evaluated on the cell's value, which is also $$$; no condition always holds.
     */
    public void execute(CellElement cell, Calculator calculator) {
        // $$$ is set once, before the condition, so the condition's formula can refer to the
        // cell's value; unless an action sets it again, it keeps the value from before any action
        // here ran.
        calculator.set("$$$", cell.getValue());
        if (condition == null || condition.eval(cell.getValue(), calculator)) {
            for (HighlightAction a : actions) {
                a.action(cell, calculator);
            }
        }
    }

    public String[] dependence(CalculatorProvider calculator) {
        // With no condition the highlight depends on no name, so an empty array is returned rather
        // than null.
        return condition == null ? new String[0] : condition.dependence(calculator);
    }

    public Object clone() throws CloneNotSupportedException {
        DefaultHighlight cloned = (DefaultHighlight) super.clone();
        if (condition != null) {
            cloned.condition = (Condition) condition.clone();
        }
        // super.clone leaves the copy sharing this list, so a fresh list of cloned actions is
        // built; if an action can't be cloned, the CloneNotSupportedException propagates.
        cloned.actions = new ArrayList<HighlightAction>();
        for (HighlightAction a : actions) {
            cloned.actions.add((HighlightAction) a.clone());
        }
        return cloned;
    }

    public boolean equals(Object o) {
        return o instanceof DefaultHighlight && ComparatorUtils.equals(((DefaultHighlight) o).condition, condition)
                && ((DefaultHighlight) o).actions.equals(actions);
    }

    /**
     * Only the actions are hashed, which stays consistent with equals; highlights that differ only
     * in their condition hash alike.
     */
    public int hashCode() {
        return actions.hashCode();
    }
}
