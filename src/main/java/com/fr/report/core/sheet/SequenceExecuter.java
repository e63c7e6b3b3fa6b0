package com.fr.report.core.sheet;

import com.fr.cache.list.IntList;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.stable.ListMap;

import java.util.List;
import java.util.Map;

/**
 * Runs the executers of the sheets of a book, one slot per sheet by position: the sheets by name
 * (nameListMap), whether each is done (executed_mark), its executer (executer_list, null for a
 * sheet computed otherwise), the sheets its formulas refer to (exe_info_list, an int[] of marks
 * by position; the formula stand-in knows no references across sheets, so none are marked) and
 * when its computation started. The sheets are computed in their order.
 */
public abstract class SequenceExecuter {

    protected ListMap nameListMap;
    protected IntList executed_mark;
    protected List executer_list;
    protected List exe_info_list;
    protected List exe_start_time_list;
    protected Map parameterMap;
    /**
     * The position that next() last chose; it is valid only after next() returned true.
     */
    protected int current_index;

    /**
     * Moves to the next sheet not yet done that has an executer; false when there is none.
     */
    protected boolean next() {
        for (int i = 0; i < executer_list.size(); i++) {
            // The scan always restarts at 0, so a sheet stays eligible until it is marked 1.
            if (executed_mark.get(i) == 0 && executer_list.get(i) != null) {
                current_index = i;
                return true;
            }
        }
        return false;
    }

    /**
     * The executer of the current sheet.
     */
    protected SheetExecuter getExecuter() {
        return (SheetExecuter) executer_list.get(current_index);
    }

    /**
     * Expands the current sheet with the executer, and adds its result.
     */
    protected void execute(SheetExecuter executer) {
        long startTime = execute4Expand(executer);
        // The start time is stored before the result is added, so addExcute4Result can later read
        // it for this index.
        exe_start_time_list.set(current_index, Long.valueOf(startTime));
        // Without this mark, next() picks the same sheet again and the loop never ends.
        executed_mark.set(current_index, 1);
        addExecute4Result(executer, startTime);
    }

    protected abstract long execute4Expand(SheetExecuter executer);

    protected abstract void addExecute4Result(SheetExecuter executer, long startTime);

    /**
     * Adds the result of the sheet at the index, expanded before.
     */
    protected abstract void addExcute4Result(int index);

    /**
     * The name of the sheet that the reference at the index of the list (of a formula's references
     * to other sheets) names.
     */
    protected abstract String getLiteralName(List list, int i);

    public abstract TemplateElementCase getTemplateByIndex(int index);

    public abstract ResultElementCase getResultByIndex(int index);
}
