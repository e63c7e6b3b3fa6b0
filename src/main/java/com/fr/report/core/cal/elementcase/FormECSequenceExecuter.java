/*
 * Computes every grid of a form and gathers the results into a page workbook, one report per grid
 * under the grid's name. The constructor gives each grid one slot in every list of the parent
 * executer: mark 0, no executer, an int[] of marks sized to the grid count, and no start time.
 * execute() then creates an SE for each slot and lets next() pick the undone grids in position
 * order. Each grid is expanded and stored in results at the same index as in nameListMap.
 */
package com.fr.report.core.cal.elementcase;

import com.fr.cache.list.IntList;
import com.fr.form.FormElementCaseProvider;
import com.fr.form.FormProvider;
import com.fr.main.workbook.PageRWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.parser.SheetIntervalLiteral;
import com.fr.report.core.cal.SE;
import com.fr.report.core.sheet.SequenceExecuter;
import com.fr.report.core.sheet.SheetExecuter;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.report.ResultReport;
import com.fr.report.worksheet.AbstractResECWorkSheet;
import com.fr.report.worksheet.ElementCaseResultWorkSheet;
import com.fr.stable.ListMap;
import com.fr.stable.PageActor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Computes the grids of a form into a result book, one sheet per grid, named after it: each an
 * ElementCaseResultWorkSheet that keeps its computation (to resolve the grid's cells later) and
 * fits the widget of its name.
 */
public class FormECSequenceExecuter extends SequenceExecuter {

    private final FormProvider form;
    /**
     * Indexed like nameListMap; a slot stays null until its grid's result is added.
     */
    private final ResultReport[] results;

    public FormECSequenceExecuter(FormProvider form, Map parameterMap) {
        this.form = form;
        this.parameterMap = parameterMap;
        FormElementCaseProvider[] cases = form.getElementCases();
        this.results = new ResultReport[cases.length];
        this.nameListMap = new ListMap(cases.length);
        this.executed_mark = new IntList(cases.length);
        this.executer_list = new ArrayList(cases.length);
        this.exe_info_list = new ArrayList(cases.length);
        this.exe_start_time_list = new ArrayList(cases.length);
        // Every list gets exactly one entry per grid, so an index means the same grid in every
        // list.
        for (int i = 0; i < cases.length; i++) {
            nameListMap.put(cases[i].getName(), cases[i]);
            executed_mark.add(0);
            executer_list.add(null);
            exe_info_list.add(new int[cases.length]);
            exe_start_time_list.add(null);
        }
    }

    public ResultWorkBook execute() {
        for (int i = 0; i < nameListMap.size(); i++) {
            // Executers must all be set before the loop, since next() skips null slots and would
            // end at once.
            executer_list.set(i, new SE(getTemplateByIndex(i), parameterMap, this, form));
        }
        // execute() marks the current slot done, so each grid is computed once and the loop stops
        // after the last one.
        while (next()) {
            SheetExecuter executer = getExecuter();
            executer.setSheetIndex(current_index);
            execute(executer);
        }
        ResultWorkBook book = new PageRWorkBook(parameterMap);
        book.setTableDataSource(form);
        // Reports are added in grid order; a grid that got no result is added as null.
        for (int i = 0; i < results.length; i++) {
            book.addReport(getName(i), results[i]);
        }
        return book;
    }

    private String getName(int index) {
        return ((FormElementCaseProvider) nameListMap.getByIndex(index)).getName();
    }

    protected long execute4Expand(SheetExecuter executer) {
        // A fresh actor carries the grid's name so that the result sheet's block is named after
        // the grid.
        return executer.execute4Expand(new FormActor(getName(current_index)));
    }

    protected void addExecute4Result(SheetExecuter executer, long startTime) {
        results[current_index] = executer.execute4ECReport(new FormActor(getName(current_index)), startTime);
    }

    /**
     * Unboxes the start time that execute() stored, so the grid at index must have been expanded
     * first.
     */
    protected void addExcute4Result(int index) {
        results[index] = ((SheetExecuter) executer_list.get(index)).execute4ECReport(new FormActor(getName(index)),
                ((Long) exe_start_time_list.get(index)).longValue());
    }

    protected String getLiteralName(List list, int i) {
        return ((SheetIntervalLiteral) list.get(i)).getSheetName();
    }

    public TemplateElementCase getTemplateByIndex(int index) {
        return (TemplateElementCase) nameListMap.getByIndex(index);
    }

    public ResultElementCase getResultByIndex(int index) {
        // Null while the grid is uncomputed, or when its result is not an element case.
        return results[index] instanceof ResultElementCase ? (ResultElementCase) results[index] : null;
    }

    // Page results for a grid of the form, named after it, which keep their computation.
    private static class FormActor extends PageActor {
        private final String name;

        FormActor(String name) {
            this.name = name;
        }

        public AbstractResECWorkSheet createResultECWorkSheet(SE se) {
            ElementCaseResultWorkSheet sheet = new ElementCaseResultWorkSheet(se);
            sheet.getBlock().setBlockName(name);
            return sheet;
        }

        public void release(SE se) {
            se.releaseSE(true);
        }
    }
}
