/*
 * Runs every sheet of a workbook and collects the results in a ResultWorkBook. The constructor
 * sets up parallel per-sheet lists indexed by sheet position. A first pass computes sheets that
 * are not element cases right away and gives each element-case sheet an executer. The executers
 * are then run in the order chosen by the inherited next()/getExecuter loop. Results go into a
 * WorkBookExecuter that exists only while execute is running.
 */
package com.fr.report.core.sheet;

import com.fr.cache.list.IntList;
import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.parser.SheetIntervalLiteral;
import com.fr.privilege.PrivilegeManager;
import com.fr.report.core.cal.SE;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.report.ResultReport;
import com.fr.report.report.TemplateReport;
import com.fr.report.worksheet.WorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.Actor;
import com.fr.stable.ListMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SheetSequenceExecuter extends SequenceExecuter {
    private WorkBook workbook;
    private WorkBookExecuter bookExecuter;

    public SheetSequenceExecuter(WorkBook workbook, Map parameterMap) {
        // With a null workbook these lists are never created, and execute returns null before
        // touching them.
        if (workbook != null) {
            final int reportCount = workbook.getReportCount();
            this.nameListMap = new ListMap(reportCount);
            this.executed_mark = new IntList(reportCount);
            this.executer_list = new ArrayList(reportCount);
            this.exe_info_list = new ArrayList(reportCount);
            this.exe_start_time_list = new ArrayList(workbook.getReportCount());

            for (int i = 0; i < reportCount; i++) {
                TemplateReport templateReport = workbook.getTemplateReport(i);
                this.nameListMap.put(workbook.getReportName(i), templateReport);
                this.executed_mark.add(0);
                this.executer_list.add(null);
                // Each sheet gets an int array as long as the report count, with one slot for
                // every sheet.
                this.exe_info_list.add(new int[reportCount]);
                this.exe_start_time_list.add(null);
            }
        }
        this.workbook = workbook;
        this.parameterMap = parameterMap;
    }

    /**
     * 根据策略执行
     *
     * @param actor 任务
     * @return 执行后的结果工作簿
     */
    public ResultWorkBook execute(Actor actor) {
        if (workbook == null) {
            return null;
        }

        // The book executer must exist before _execute, because both the sheet results and
        // getExeType are read from it.
        bookExecuter = actor.createWorkBookExecuter(workbook, parameterMap);
        _execute();
        try {
            // The finally block clears the reference even on failure, so getResultByIndex returns
            // null once execute has finished.
            return bookExecuter.result();
        } finally {
            // 立即释放bookExecuter 让他可以gc
            bookExecuter = null;
        }
    }

    protected void _execute() {
        int len = nameListMap.size();
        //先处理所有的sheet, 非格子报表直接计算, 格子报表设定执行器
        for (int i = 0; i < len; i++) {
            TemplateReport tr = (TemplateReport) nameListMap.getByIndex(i);
            current_index = i;
            ResultReport resultReport = null;
            if (!tr.isElementCaseReport()) {
                // Roles come from a fresh calculator. A sheet hidden for those roles is marked
                // executed without producing a result.
                String[] al = PrivilegeManager.getRoleFromCalculator(Calculator.createCalculator());
                if (!tr.getWorkSheetPrivilegeControl().checkInvisible(al)) {
                    resultReport = bookExecuter.execute(current_index, tr);
                } else {
                    executed_mark.set(current_index, 1);
                }
            } else {
                // Element-case sheets are not computed here. They only get an executer, which the
                // loop below runs.
                stuffExecuter(bookExecuter.getExeType(), tr);
            }
            if (null != resultReport) {
                executed_mark.set(current_index, 1);
            }
        }
        while (next()) {
            SheetExecuter exe = getExecuter();
            // Each executer gets the current index before it runs, so the results are filed under
            // the right sheet.
            exe.setSheetIndex(current_index);
            execute(exe);
        }
    }

    @Override
    protected long execute4Expand(SheetExecuter se) {
        // Sheets whose executer slot is null count as 0.
        return se == null ? 0 : se.execute4Expand(bookExecuter.getExeType());
    }

    @Override
    protected void addExecute4Result(SheetExecuter se, long startTime) {
        bookExecuter.addResult(current_index, se.execute4ECReport(bookExecuter.getExeType(), startTime));
    }

    @Override
    protected void addExcute4Result(int index) {
        bookExecuter.addResult(index, ((SheetExecuter) executer_list.get(index)).execute4ECReport(bookExecuter.getExeType(), (Long) exe_start_time_list.get(index)));
    }

    @Override
    protected String getLiteralName(List list, int i) {
        SheetIntervalLiteral literal = (SheetIntervalLiteral) list.get(i);
        return literal.getSheetName();
    }

    @Override
    public TemplateElementCase getTemplateByIndex(int index) {
        TemplateReport report = (TemplateReport) nameListMap.getByIndex(index);
        // Sheets that are not element cases give null.
        if (report.isElementCaseReport()) {
            return (TemplateElementCase) report;
        }
        return null;
    }

    @Override
    public ResultElementCase getResultByIndex(int index) {
        if (bookExecuter != null) {
            return bookExecuter.getResultByIndex(index);
        }
        return null;
    }

    /**
     * 对于普通模式下的执行器设定
     */
    protected void stuffExecuter(Actor actor, TemplateReport newWorkSheet) {
        try {
            // The executer works on a clone, not on the sheet held in the workbook.
            newWorkSheet = (WorkSheet) newWorkSheet.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
        if (parameterMap == null) {
            // The empty map also replaces the null field, so later calls see it as well.
            parameterMap = Collections.EMPTY_MAP;
        }
        // With on-demand calculation, a sheet that has layer report attributes gets no executer,
        // and its slot stays null.
        if (actor.canCalculateOnDemand() && (((WorkSheet) newWorkSheet).getLayerReportAttr()) != null) {
            return;
        }
        SE executer = new SE((WorkSheet) newWorkSheet, parameterMap, this, newWorkSheet.getTableDataSource());
        executer_list.set(current_index, executer);
    }
}
